/*
 * Logs one debug line naming this module and its build under a fixed tag. Any Throwable from
 * logging is swallowed, so callers never see it.
 */
package kg.sdk.help_center;

import android.util.Log;

public final class Version {
    //@formatter:off
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: sdk-help-center; sdkVersion: 25.2.1; gcid: e30a633057db7e25bcb4adefa18a3c9d3a0b730c");
        } catch (Throwable ignore) {}
    }
    //@formatter:on
}
