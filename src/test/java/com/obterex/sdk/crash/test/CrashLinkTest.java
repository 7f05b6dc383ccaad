/*
 * Resolves an fpcrash deep link through the package manager to FPCrashActivity and launches the
 * activity with that link. With no token in the link, the activity must finish and log the refusal
 * under the sdk-log-crash tag instead of scheduling a crash.
 */
package com.obterex.sdk.crash.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The crash-test deep link reaches FPCrashActivity, which refuses a command without a valid one-time token. */
@RunWith(RobolectricTestRunner.class)
public class CrashLinkTest {
    @Test
    public void linkOpensTheActivityWhichRefusesAnUnsignedCommand() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("fpcrash://com.lorlabex.ww2?action=crash"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the intent checks the manifest's filter for the scheme, host and browsable
        // category, not just the class.
        assertEquals(FPCrashActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        FPCrashActivity activity = Robolectric.buildActivity(FPCrashActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // a scheduled crash would throw here

        assertTrue(activity.isFinishing());
        // The refusal is the second log entry under that tag.
        assertEquals("token is empty", ShadowLog.getLogsForTag("sdk-log-crash").get(1).msg);
    }
}
