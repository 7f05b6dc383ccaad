/*
 * Opens SdkWebView windows as KG views and closes them by their shared window group, dropping
 * repeated open requests made within 800 ms.
 */
package com.lorlabex.tools.webview;

import android.os.SystemClock;
import android.util.Log;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

public final class WebSdk {

    public static final String TAG = "sdk-log-WebView";

    private static long lastTime;

    public static void openUrl(String url, String extConfig, DataCallback cb) {
        long current = SystemClock.elapsedRealtime();
        // elapsedRealtime is monotonic, so a change of the wall clock cannot block or allow an
        // open.
        if (current - lastTime < 800) {
            Log.d(TAG, "Sdk: quick click, ignore...");
            return;
        }
        lastTime = current;

        KGTools.showKGView(new SdkWebView(url, extConfig, cb));
    }

    public static void closeWindow() {
        KGWindowManager.closeWindowsByGroup(SdkWebView.VID);
    }
}
