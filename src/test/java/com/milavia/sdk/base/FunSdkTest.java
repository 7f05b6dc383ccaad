/*
 * Registers a lifecycle callback, gives FunSdk an activity and calls init, then drains the main
 * looper so the fold state that init delivers reaches the callback. The callback is unregistered
 * before onDestroyed, so only the fold event is heard.
 */
package com.milavia.sdk.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.milavia.sdk.base.lifecycle.FunLifecycle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The fold-state watch started by FunSdk.init reaches the registered callbacks, until they unregister. */
@RunWith(RobolectricTestRunner.class)
public class FunSdkTest {

    @Test
    public void foldStateReachesRegisteredCallbacks() {
        List<String> heard = new ArrayList<>();
        FunSdk.registerLifecycleCallback("fold-test", new FunLifecycle.LifecycleCallback() {
            @Override public void onFoldStateChange(boolean isFold) { heard.add("fold " + isFold); }
            @Override public void onDestroyed() { heard.add("destroyed"); }
        });
        FunSdk.setActivity(Robolectric.buildActivity(Activity.class).setup().get());

        FunSdk.init(new JSONObject());
        // Delivery is queued on the main looper, so the list stays empty until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        FunSdk.unregisterLifecycleCallback("fold-test");
        FunSdk.onDestroyed();

        // There is no destroyed entry because the callback was gone by the time onDestroyed ran.
        assertEquals("[fold false]", heard.toString());
    }
}
