package com.milavia.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.milavia.sdk.base.lifecycle.FunLifecycle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Lifecycle fan-out and the fold-state watch, driven as FunBaseAgent relays the host's events. */
@RunWith(RobolectricTestRunner.class)
public class FunSdkTest {

    @Test
    public void registeredCallbacksHearTheHostLifecycleAndTheFoldState() {
        List<String> heard = new ArrayList<>();
        FunSdk.registerLifecycleCallback("test", new FunLifecycle.LifecycleCallback() {
            @Override public void onCreated(Bundle savedInstanceState) { heard.add("created"); }
            @Override public void onStarted() { heard.add("started"); }
            @Override public void onResumed() { heard.add("resumed"); }
            @Override public void onPaused() { heard.add("paused"); }
            @Override public void onStopped() { heard.add("stopped"); }
            @Override public void onRestarted() { heard.add("restarted"); }
            @Override public void onDestroyed() { heard.add("destroyed"); }
            @Override public void onFoldStateChange(boolean isFold) { heard.add("fold " + isFold); }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        FunSdk.onCreated(activity, null);
        FunSdk.init(new JSONObject());
        shadowOf(Looper.getMainLooper()).idle();
        FunSdk.onStarted();
        FunSdk.onResumed();
        FunSdk.onPaused();
        FunSdk.onStopped();
        FunSdk.onRestarted();
        FunSdk.onDestroyed();
        FunSdk.unregisterLifecycleCallback("test");
        FunSdk.onStarted();

        assertEquals(activity, FunSdk.getActivity());
        assertEquals("[created, fold false, started, resumed, paused, stopped, restarted, destroyed]", heard.toString());
    }
}
