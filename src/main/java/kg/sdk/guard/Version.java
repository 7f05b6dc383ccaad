package kg.sdk.guard;

import android.util.Log;

public final class Version {
    //@formatter:off
    public static void print() {
        // Throwable is caught so that version logging can never break the caller.
        try {
            Log.d("sdk-log-version", "module: sdk-guard");
        } catch (Throwable ignore) {}
    }
    //@formatter:on
}
