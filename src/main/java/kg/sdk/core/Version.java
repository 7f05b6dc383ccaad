package kg.sdk.core;

import android.util.Log;

public final class Version {
    //@formatter:off
    public static void print() {
        // Throwable is caught so that version logging can never break the caller.
        try {
            Log.d("sdk-log-version", "module: sdk-core; sdkVersion: 2.0");
        } catch (Throwable ignore) {}
    }
    //@formatter:on
}
