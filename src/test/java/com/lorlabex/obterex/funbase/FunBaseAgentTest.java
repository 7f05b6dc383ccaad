/*
 * Builds a UnityPlayerActivity under Robolectric and checks two paths through FunBaseAgent at
 * once. A FunSdk lifecycle listener, registered before the activity exists, must hear each host
 * lifecycle step in order. The host's back key must remove a cancelable view that FunViewManager
 * shows. The listener writes into one list, and that list is compared only at the end, after the
 * listener is removed.
 */
package com.lorlabex.obterex.funbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.lorlabex.ww2.UnityPlayerActivity;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The host activity's relayed lifecycle reaches FunSdk through FunBaseAgent, and its back key closes FunSdk's top view. */
@RunWith(RobolectricTestRunner.class)
public class FunBaseAgentTest {

    /**
     * A minimal cancelable view keyed by group "notice" and id "board"; the contains checks below
     * look it up by that same pair.
     */
    static class Notice extends FunViewGroup<Notice> {
        Notice(Context context) {
            super(context);
            setGroupAndViewId("notice", "board").setCancelable(true);
        }
    }

    @Test
    public void hostLifecycleReachesFunSdkAndBackClosesTheTopView() {
        List<String> heard = new ArrayList<>();
        // Registered before the activity is built so the onCreated sent during setup() is heard;
        // "agent-test" is the key removed at the end.
        FunSdk.registerLifecycleCallback("agent-test", new FunLifecycle.LifecycleCallback() {
            @Override public void onCreated(Bundle savedInstanceState) { heard.add("created"); }
            @Override public void onStarted() { heard.add("started"); }
            @Override public void onResumed() { heard.add("resumed"); }
            @Override public void onPaused() { heard.add("paused"); }
            @Override public void onStopped() { heard.add("stopped"); }
            @Override public void onRestarted() { heard.add("restarted"); }
        });
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityPlayerActivity host = controller.get();
        // setup() runs create, start and resume, so by now FunSdk must already hold the host as
        // its activity.
        assertSame(host, FunSdk.getActivity());

        FunViewManager.showView(new Notice(host));
        assertTrue(FunViewManager.contains("notice", "board"));
        assertTrue(host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Draining the main looper lets a posted close run before the view is looked up again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FunViewManager.contains("notice", "board"));

        // Robolectric's restart() runs onRestart and then onStart, which is why "started" follows
        // "restarted" a second time in the expected list.
        controller.pause().stop().restart();
        FunSdk.unregisterLifecycleCallback("agent-test");
        assertEquals(List.of("created", "started", "resumed", "paused", "stopped", "restarted", "started"), heard);
    }
}
