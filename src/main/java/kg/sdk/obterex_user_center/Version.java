package kg.sdk.obterex_user_center;

import android.util.Log;

public final class Version {
    //@formatter:off
    public static void print() {
        // Throwable is caught so that version logging can never break the caller.
        try {
            Log.d("sdk-log-version", "module: sdk-obterex-user-center; sdkVersion: 1.0.2");
        } catch (Throwable ignore) {}
    }
    //@formatter:on
}
