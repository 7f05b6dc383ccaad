/*
 * Logs one debug line naming this module and its build under a fixed tag. Any Throwable from
 * logging is swallowed, so callers never see it.
 */
package com.luck.picture.lib;

import android.util.Log;

public final class Version {
    //@formatter:off
    public static void print() {
        try {
            Log.d("sdk-log-version", "module: sdk-picture-selector; sdkVersion: 24.11.0; gcid: ff1b54b7df9076203e7db00609621d09e02448d9");
        } catch (Throwable ignore) {}
    }
    //@formatter:on
}
