/*
 * Robolectric tests that drive the notice feature the way Unity does, through UnityBridge. Answers
 * reach Unity as messages in UnityPlayer.sentMessages, and next() takes them in order. initNotice
 * asks the server for a notice; openNoticeUI then puts a WebView into the activity's decor view,
 * and the tests reach that WebView through its shadow to run page commands. The first test runs
 * against a local GameServer with a published notice; the second uses an address where requests
 * fail and sets the config by hand.
 */
package com.lorlabex.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlabex.notice.unity.UnityBridge;
import com.lorlabex.standin.GameServer;
import com.lorlabex.standin.NoticeServer;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The KG notice as Unity opens it: initNotice, the notice window, its page commands, and the re-ask on close. */
@RunWith(RobolectricTestRunner.class)
public class KGNoticeTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        // sentMessages is a static list, so it is cleared here to keep messages from an earlier
        // test out of next().
        UnityPlayer.sentMessages.clear();
        UnityBridge.setGameObject("NoticeGo");
    }

    @After
    public void tearDown() {
        // Runs after both tests, including the one that never starts the server.
        GameServer.stop();
    }

    /** The data of the next answer to Unity, waiting up to 5 s for it. */
    private static JSONObject next() throws Exception {
        // Waits up to 100 rounds of 50 ms, about 5 s. If nothing arrives, remove(0) throws and the
        // test fails.
        for (int i = 0; i < 100 && UnityPlayer.sentMessages.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String[] m = UnityPlayer.sentMessages.remove(0);
        // Each message is {game object, method, JSON}, and only the payload's "data" object is
        // returned.
        assertEquals("NoticeGo nativeNoticeCallback", m[0] + " " + m[1]);
        return new JSONObject(m[2]).getJSONObject("data");
    }

    private static void init(String base) {
        // The fpid, gameId and lang given here reappear as query parameters in the page URL
        // checked later.
        UnityBridge.init("{\"noticeBaseUrl\":\"" + base + "\",\"userInfo\":{\"fpid\":\"8\",\"gameId\":\"kg-test\",\"lang\":\"de\",\"pkgChannel\":\"1\"}}");
    }

    private static void open() {
        UnityBridge.sendMessage("{\"method\":\"openNoticeUI\",\"parameters\":{\"action\":\"click\",\"bi_track_key\":\"menu\"}}");
    }

    @Test
    public void initOpensTheNoticeAndClosingAsksAgain() throws Exception {
        String base = GameServer.start(0);
        NoticeServer.publish("{\"game\":\"kg-test\",\"lang\":\"de\",\"title\":\"Wartung\"}");
        init(base);
        // A published notice that matches the game and language sets both isNotice and isDot.
        assertEquals("{\"type\":\"initNotice\",\"isNotice\":true,\"isDot\":true}", next().toString());

        open();
        // Opening first reports a bi event that echoes the track key and action.
        assertEquals("{\"type\":\"bi\",\"event\":\"openNotice\",\"track_key\":\"menu\",\"action\":\"click\"}", next().toString());
        WebView page = webView(activity.getWindow().getDecorView());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(base + "/api/notice/page?gameid=kg-test&lang=de&fpid=8&"));

        // Any host works: a URL ending in closeWindow is handled by the page client. The close is
        // followed by a closeNotice event, then a fresh initNotice, and the WebView is removed.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://any.host/closeWindow"));
        assertEquals("closeNotice", next().getString("event"));
        assertEquals("initNotice", next().getString("type"));
        assertEquals(null, webView(activity.getWindow().getDecorView()));
    }

    @Test
    public void failuresAnswerNoNoticeAndShowTheOfflinePage() throws Exception {
        init("http://127.0.0.1:9");
        // When the request fails, init answers that there is no notice.
        assertEquals("{\"type\":\"initNotice\",\"isNotice\":false,\"isDot\":false}", next().toString());
        open(); // no notice data: nothing opens
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, webView(activity.getWindow().getDecorView()));

        // Setting config data with a path lets openNoticeUI proceed without an answer from the
        // server.
        KGNotice.get().config().data = new Config.Data(new JSONObject().put("path", "/page"));
        open();
        // Drops the bi event that opening sends.
        next();
        WebView page = webView(activity.getWindow().getDecorView());
        // A load error for the page makes the client switch to the bundled offline page.
        shadowOf(page).getWebViewClient().onReceivedError(page, -6, "refused", "http://127.0.0.1:9/page");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/notice-offline/offline.html?clientWidth="));
        // the offline page's retry loads the failed page again
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://lorlabex.notice.com/refresh"));
        assertEquals("http://127.0.0.1:9/page", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Depth-first search of the view tree; returns the first WebView found, or null if there is
     * none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
