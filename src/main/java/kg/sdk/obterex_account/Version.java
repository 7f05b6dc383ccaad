package kg.sdk.obterex_account;

import android.util.Log;

public final class Version {
    //@formatter:off
    public static void print() {
        // Throwable is caught so that version logging can never break the caller.
        try {
            Log.d("sdk-log-version", "module: sdk-obterex-account; sdkVersion: 1.0.2");
        } catch (Throwable ignore) {}
    }
    //@formatter:on
}
