/*
 * Runs FPCrashActivity.ShowCrashView twice on a plain activity. It checks that one FPCrashView is
 * found by R.id.fp__crash_test, that the content holds only the frame and that view, and that the
 * id's resource name resolves.
 */
package com.obterex.sdk.crash.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The build, the generated R and the packaged resources meet: the crash view is tagged with R.id.fp__crash_test. */
@RunWith(RobolectricTestRunner.class)
public class CrashViewTest {
    @Test
    public void crashViewIsAddedOnceUnderItsGeneratedId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A single known child gives the child count below a fixed starting point of one.
        activity.setContentView(new android.widget.FrameLayout(activity));
        ViewGroup content = activity.findViewById(android.R.id.content);

        new FPCrashActivity.ShowCrashView(activity).run();
        // The second run must not add another view, as the child count of two shows.
        new FPCrashActivity.ShowCrashView(activity).run();

        assertTrue(activity.findViewById(R.id.fp__crash_test) instanceof FPCrashView);
        assertEquals("content view + one crash view", 2, content.getChildCount());
        assertTrue(activity.getResources().getResourceEntryName(R.id.fp__crash_test).equals("fp__crash_test"));
    }
}
