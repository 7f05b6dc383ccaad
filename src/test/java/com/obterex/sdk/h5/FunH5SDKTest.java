/*
 * Drives the WebViewClient that FunH5SDK sets on its FunWebView, calling its methods directly as
 * page loads would. An fp_commonProtocol URL reaches the given client's onJavaScriptCall with its
 * query as arguments. An fp_systemBrowser URL starts an ACTION_VIEW intent for its decoded fp_url,
 * other URLs load in the view, and an android_asset_font path is served from the assets. Once the
 * page has moved to another host, the protocol URL is no longer passed to Java.
 */
package com.obterex.sdk.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milavia.sdk.base.widget.fun_view.FunWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The H5 container's page protocol: the system browser, calls into Java, and files served from the assets. */
@RunWith(RobolectricTestRunner.class)
public class FunH5SDKTest {

    @Test
    public void pageOpensTheBrowserCallsJavaAndReadsAssets() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FunH5SDK.getInstance().init(activity);
        FunWebView web = FunH5SDK.getInstance().create();
        List<String> calls = new ArrayList<>();
        // Every method here does nothing except onJavaScriptCall, which records the function and
        // its arguments for the asserts.
        FunH5SDK.getInstance().setWebViewClient(web, new FunH5SDK.FunWebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) { return false; }
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) { return false; }
            public void onJavaScriptCall(String function, Map<String, String> args) { calls.add(function + args); }
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }
            public void onPageStarted(WebView view, String url, Bitmap favicon) { }
            public void onPageFinished(WebView view, String url) { }
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) { return false; }
        });
        // The client the view holds isn't ours, since ours never returns true, so calls on it go
        // through the SDK's URL handling first.
        WebViewClient client = shadowOf(web).getWebViewClient();
        web.loadUrl("https://cms.example/notice");
        // onPageStarted is called by hand because Robolectric's WebView doesn't load pages; it
        // sets which page's host the later calls come from.
        client.onPageStarted(web, "https://cms.example/notice", null);

        assertTrue(client.shouldOverrideUrlLoading(web, "https://cms.example/fp_commonProtocol?fp_func=claim&id=3"));
        // fp_func becomes the function name and the remaining parameters become the argument map.
        assertEquals("[claim{id=3}]", calls.toString());

        // fp_url is URL-encoded in the query and arrives decoded as the intent's data.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://cms.example/fp_systemBrowser?fp_url=https%3A%2F%2Fshop.example%2Fa"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://shop.example/a"), browser.getData());

        // other pages load in the view
        assertEquals(false, client.shouldOverrideUrlLoading(web, "https://cms.example/page"));
        // The android_asset_font path is answered with fp_cms/index.html from the assets, and its
        // text must hold fp_closeH5View.
        String page = new String(client.shouldInterceptRequest(web, "https://cms.example/android_asset_font/fp_cms/index.html")
                .getData().readAllBytes(), "UTF-8");
        assertTrue(page.contains("fp_closeH5View"));

        // a page of another host that the notice led to doesn't reach Java
        web.loadUrl("https://ads.example/page");
        client.onPageStarted(web, "https://ads.example/page", null);
        // The same command as before, but from ads.example: it isn't intercepted and the list of
        // calls stays unchanged.
        assertEquals(false, client.shouldOverrideUrlLoading(web, "https://ads.example/fp_commonProtocol?fp_func=claim&id=4"));
        assertEquals("[claim{id=3}]", calls.toString());
    }
}
