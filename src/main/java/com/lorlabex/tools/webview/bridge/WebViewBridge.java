/*
 * Static entry points that pass calls on to the SDK web view, doing the work on the UI thread.
 * callWebJS finds the open SdkWebView window through KGWindowManager and runs a script function in
 * it. openUrl opens a page through WebSdk and can send results back to a named Unity object and
 * method.
 */
package com.lorlabex.tools.webview.bridge;

import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.unity.KGUnityHelper;
import com.lorlabex.tools.webview.DataCallback;
import com.lorlabex.tools.webview.SdkWebView;
import com.lorlabex.tools.webview.WebSdk;
import com.lorlabex.tools.widget.INativeWindow;

public final class WebViewBridge {

    public static void closeWindow() {
        KGLog.d("sdk-log-WebView", "WebViewBridge.closeWindow");
        WebSdk.closeWindow();
    }

    /**
     * Logs right away, but the window lookup and the call run later on the UI thread. If no window
     * is registered under the SdkWebView class name, or it is another type, the call is dropped
     * silently.
     */
    public static void callWebJS(String func, String dataJson) {

        KGLog.d_F("sdk-log-WebView", "WebViewBridge.callWebJS:func: {0}, data:{1}", func, dataJson);

        ThreadUtil.runOnUI(() -> {

            INativeWindow view = KGWindowManager.getNativeWindow(SdkWebView.class.getName());

            if (view instanceof SdkWebView) {
                ((SdkWebView) view).callWebJS(func, dataJson);
            }
        });
    }

    public static void openUrl(String url, String ext, String go, String func) {

        KGLog.d_F("sdk-log-WebView", "WebViewBridge.go:{0}, func:{1}", go, func);

        ThreadUtil.runOnUI(() -> {
            DataCallback cb = null;
            // A callback is built only when both go and func are non-empty, so either one empty or
            // null means WebSdk gets a null callback. When built, each data value is forwarded as
            // sendToUnity(go, func, data).
            if (!TextUtils.isEmpty(go) && !TextUtils.isEmpty(func)) {
                cb = (data) -> KGUnityHelper.sendToUnity(go, func, data);
            }
            KGLog.d_F("sdk-log-WebView", "WebViewBridge.openUrl:{0}, ext:{1}", url, ext);
            WebSdk.openUrl(url, ext, cb);
        });

    }

}
