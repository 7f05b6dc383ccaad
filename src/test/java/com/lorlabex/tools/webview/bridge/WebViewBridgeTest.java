/*
 * Follows one web window from openUrl to closing. answers() idles the main looper and collects the
 * payloads of every message addressed to WebGo.onWeb, so an index into it counts events from the
 * start. The test checks the open notice, the loaded URL, JS pushed by callWebJS and a page call
 * through the JsHandler interface. It also checks the reload link and both ways of closing.
 */
package com.lorlabex.tools.webview.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.webview.SdkWebView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The web window as Unity opens it, the page talks to it through JsHandler, and Unity closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBridgeTest {

    /**
     * The same list is cleared and refilled by each answers() call, so a list returned earlier
     * changes with it.
     */
    private final List<String> answers = new ArrayList<>();

    private List<String> answers() {
        shadowOf(Looper.getMainLooper()).idle();
        answers.clear();
        for (String[] m : UnityPlayer.sentMessages) {
            if ("WebGo".equals(m[0]) && "onWeb".equals(m[1])) answers.add(m[2]);
        }
        return answers;
    }

    @Test
    public void windowOpensTalksWithThePageAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        UnityPlayer.sentMessages.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // openUrl ignores calls 800 ms apart

        WebViewBridge.openUrl("https://example.com/notice?x=1", "{\"show_loading\":1,\"bg_color\":\"#112233\"}", "WebGo", "onWeb");
        assertEquals("[{\"from\":\"sdk\",\"cmd\":\"open_window\"}]", answers().toString());
        SdkWebView window = (SdkWebView) KGWindowManager.getNativeWindow(SdkWebView.VID);
        WebView page = findWebView(window);
        ShadowWebView shadow = shadowOf(page);
        // The bridge appends an sdk_cts parameter after the URL's own x=1.
        assertTrue(shadow.getLastLoadedUrl().startsWith("https://example.com/notice?x=1&sdk_cts="));

        WebViewBridge.callWebJS("onNative", "{\"a\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        // The payload is wrapped in single quotes as the argument of the named function in a
        // javascript: URL.
        assertEquals("javascript:onNative('{\"a\":1}')", shadow.getLastEvaluatedJavascript());

        // the page calls JsHandler.callSdk, as the WebView's JS bridge does
        Object js = shadow.getJavascriptInterface("JsHandler");
        Method callSdk = js.getClass().getMethod("callSdk", String.class);
        // setAccessible lets the reflective call through even if the interface's class is not
        // public.
        callSdk.setAccessible(true);
        callSdk.invoke(js, "{\"buy\":3}");
        // The page's data is passed on as an escaped JSON string under data, with from set to js.
        assertEquals("{\"from\":\"js\",\"data\":\"{\\\"buy\\\":3}\"}", answers().get(1));

        // the error page's reload link reloads the page
        shadow.getWebViewClient().shouldOverrideUrlLoading(page, "local://sdk.default.html/error/refresh");
        assertEquals("{\"from\":\"sdk\",\"cmd\":\"click_reload\"}", answers().get(2));

        // The string close_webview acts as a command: the window is destroyed and removed from the
        // window manager.
        callSdk.invoke(js, "close_webview");
        assertEquals("{\"from\":\"sdk\",\"cmd\":\"destroy_window\"}", answers().get(3));
        assertNull(KGWindowManager.getNativeWindow(SdkWebView.VID));

        // Without this second, the reopen would fall inside openUrl's guard and be dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebViewBridge.openUrl("https://example.com/again", "{}", "WebGo", "onWeb");
        // answers() runs before answers.size() is read, so the index comes from the refreshed
        // list.
        assertEquals("{\"from\":\"sdk\",\"cmd\":\"open_window\"}", answers().get(answers.size() - 1));
        WebViewBridge.closeWindow();
        assertEquals("{\"from\":\"sdk\",\"cmd\":\"destroy_window\"}", answers().get(answers.size() - 1));
    }

    private static WebView findWebView(SdkWebView window) {
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof WebView) return (WebView) window.getChildAt(i);
        }
        throw new AssertionError("no web view");
    }
}
