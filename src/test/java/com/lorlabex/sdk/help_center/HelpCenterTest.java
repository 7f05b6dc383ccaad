/*
 * Tests the help center's Unity bridge against a local GameServer. setUp makes a bare Activity
 * current, starts the server and initializes the bridge with the server's /help paths, a secret
 * key and uid 7. Calls go in through sendMessageToSdk as JSON naming a method, and answers come
 * back as JSON on UnityPlayer.sentMessages, which answers() condenses into short strings and then
 * clears. Open windows are native web views found through KGWindowManager, and page() drives their
 * WebViewClient directly to follow links. tearDown closes every window and stops the server, so no
 * test inherits another's windows.
 */
package com.lorlabex.sdk.help_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lorlabex.sdk.help_center.unity.UnityBridge;
import com.lorlabex.standin.GameServer;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.obterex.sdk.upload.FunUploadSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Unity's calls into the help center (help_center.unity.UnityBridge) and its nativeHelpCenterCallback answers. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterTest {
    /**
     * Root URL returned by GameServer.start, used for every page and request URL the tests build
     * or expect.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        KGTools.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
        base = GameServer.start(0);
        UnityBridge.setGameObjectName("Help");
        init("ww2-help-secret");
        // Cleared after init so answers() starts with each test's own messages.
        UnityPlayer.sentMessages.clear();
    }

    @After
    public void tearDown() {
        UnityBridge.cleanAllHelpCenterWindow();
        // The close runs on the main looper, so the looper is idled before the server stops and
        // the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
        GameServer.stop();
    }

    /**
     * Calling this again with another key changes the key the bridge signs with; the unread test
     * relies on this to send a wrongly signed request.
     */
    private void init(String secretKey) throws Exception {
        UnityBridge.initWithConfig(new JSONObject().put("appId", "ww2-help").put("secretKey", secretKey)
                .put("baseUrl", base + "/help").put("ticketsBaseUrl", base + "/help")
                .put("userInfo", new JSONObject().put("uid", "7").put("lang", "en")).toString());
    }

    private static void send(String method) {
        // Every call sends the same parameters with biTrackKey k; idling lets windows open and
        // answers post before the caller checks them.
        UnityBridge.sendMessageToSdk("{\"method\":\"" + method + "\",\"parameters\":{\"biTrackKey\":\"k\"}}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The answers since the last call, as "type sdkEvent [window] [action] [result]" (unread: "unread code count"). */
    private static List<String> answers() throws Exception {
        List<String> list = new ArrayList<>();
        for (String[] message : UnityPlayer.sentMessages) {
            JSONObject json = new JSONObject(message[2]);
            JSONObject data = json.optJSONObject("data");
            // For unread answers the count comes from data.unread, or the message text when data
            // is absent. Every other type needs data with an sdkEvent, and window, action and
            // result are added only when present, so sdkEvent window, window 0 and action open
            // give "bi window 0 open".
            list.add(json.getString("type") + " " + (json.getString("type").equals("unread")
                    ? json.getInt("code") + " " + (data == null ? json.getString("message") : data.getInt("unread"))
                    : data.getString("sdkEvent") + (data.has("window") ? " " + data.get("window") : "") + (data.has("action") ? " " + data.get("action") : "")
                    + (data.has("result") ? " " + data.get("result") : "")));
        }
        // Clearing makes the next call return only newer messages.
        UnityPlayer.sentMessages.clear();
        return list;
    }

    private static boolean page(KGFAQView view, String url) {
        // Runs the web view's client as if the page navigated to url; true means the SDK handled
        // the link itself rather than letting the web view load it.
        return shadowOf(view.webView).getWebViewClient().shouldOverrideUrlLoading(view.webView, url);
    }

    @Test
    public void openFaqShowsThePageAndItsLinksAnswer() throws Exception {
        send("openFAQ");
        KGFAQView faq = KGWindowManager.getNativeWindow(KGFAQView.class);
        // The FAQ page loads from the configured baseUrl with a game_data query appended.
        assertTrue(shadowOf(faq.webView).getLastLoadedUrl().startsWith(base + "/help/koa/home?game_data="));
        // Opening the FAQ reports an entry event first, then window 0 opening.
        assertEquals(List.of("bi sdk_helpCenter_faq_entry", "bi window 0 open"), answers());

        // A /concat link with source=faq is intercepted and asks the game to open a conversation.
        assertTrue(page(faq, base + "/concat?source=faq"));
        assertEquals(List.of("action openConversation"), answers());
        assertTrue(page(faq, base + "/close"));
        // The close itself runs on the main looper, so the window is only gone and its answers
        // only sent after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("bi window 0 close", "action closeView"), answers());
        assertNull(KGWindowManager.getNativeWindow(KGFAQView.class));
    }

    @Test
    public void aMailLinkOfTheFaqGoesToTheSystem() {
        send("openFAQ");
        KGFAQView faq = KGWindowManager.getNativeWindow(KGFAQView.class);
        // A mailto link is intercepted and handed to the system as an ACTION_VIEW intent started
        // from the current activity.
        assertTrue(page(faq, "mailto:help@example.test"));
        Intent started = shadowOf(KGTools.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " mailto:help@example.test", started.getAction() + " " + started.getData());
    }

    @Test
    public void faqAndTicketsAreTwoWindowsEachReopenedInPlace() throws Exception {
        send("openFAQ");
        send("openTickets");
        KGFAQView faq = KGWindowManager.getNativeWindow(KGFAQView.class);
        KGCommonViewImpl tickets = KGWindowManager.getNativeWindow(KGCommonViewImpl.class);
        // FAQ and tickets are different window classes, so both stay open side by side.
        assertNotSame(faq, tickets);
        assertTrue(shadowOf(tickets.webView).getLastLoadedUrl().startsWith(base + "/help/tickets?"));
        send("openFAQ");
        send("openTickets");
        assertSame(faq, KGWindowManager.getNativeWindow(KGFAQView.class));
        // Opening both again reuses them: the FAQ window is the same object and currentWeb still
        // holds two entries.
        assertEquals(2, KGHelpCenter.Instance().currentWeb.size());

        // Discards the open answers so that only the close answers are compared.
        answers();
        UnityBridge.cleanAllHelpCenterWindow();
        shadowOf(Looper.getMainLooper()).idle();
        // Windows close newest first, window 1 (tickets) before window 0 (FAQ), followed by a
        // single closeView action.
        assertEquals(List.of("bi window 1 close", "bi window 0 close", "action closeView"), answers());
        assertTrue(KGHelpCenter.Instance().currentWeb.isEmpty());
    }

    @Test
    public void theTicketsPageGetsItsParametersEncodedOnce() {
        send("openTickets");
        Uri url = Uri.parse(shadowOf(KGWindowManager.getNativeWindow(KGCommonViewImpl.class).webView).getLastLoadedUrl());
        // Parsing the URL decodes json_data once; getting exactly {} back shows it wasn't encoded
        // twice, since a doubly encoded value would still hold percent escapes.
        assertEquals("{}", url.getQueryParameter("json_data"));
    }

    @Test
    public void unreadRequestIsSignedWithTheSecretKey() throws Exception {
        send("requestUnreadMessage");
        // With the key set in setUp, turnback reports 1 and the unread answer is code 0 with 0
        // unread.
        assertEquals(List.of("bi newmsg_request loading 0", "bi newmsg_request turnback 1", "unread 0 0"), awaitUnread());
        init("another-secret");
        send("requestUnreadMessage");
        // After re-init with another key, turnback reports 0 and the answer carries code 1 and a
        // message instead of a count.
        assertEquals(List.of("bi newmsg_request loading 0", "bi newmsg_request turnback 0", "unread 1 bad sign"), awaitUnread());
    }

    private static List<String> awaitUnread() throws Exception {
        // The request completes off the main thread, so this polls up to 200 × 20 ms (about 4 s)
        // for the three answers, idling the looper each round so posted callbacks reach Unity.
        for (int i = 0; i < 200 && UnityPlayer.sentMessages.size() < 3; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers();
    }

    @Test
    public void openFileSetsUpTheUploadFromThePageLink() {
        send("openFAQ");
        KGFAQView faq = KGWindowManager.getNativeWindow(KGFAQView.class);
        // The openFile link carries the upload settings in its query string.
        assertTrue(page(faq, base + "/openFile?count=2&actionId=1&albumType=1&apiKey=ww2-faq&apiSecret=s3&fileUploadUrl="
                + base + "&storage=faq"));
        // Advances the main looper by 600 ms so work the link scheduled with a delay has run
        // before the builder and started activity are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        FunUploadSDK.Builder builder = FunUploadSDK.getInstance().getBuilder();
        // The link's apiKey ends up as mAppId and its apiSecret as mApiKey, while the user id 7
        // comes from the uid given at init, not from the link.
        assertEquals("ww2-faq s3 " + base + " faq 7", builder.mAppId + " " + builder.mApiKey + " " + builder.mServerUrl
                + " " + builder.mStorage + " " + builder.mUserId);
        // The next activity started is the picture selector, where files are chosen for upload.
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity",
                shadowOf(KGTools.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }
}
