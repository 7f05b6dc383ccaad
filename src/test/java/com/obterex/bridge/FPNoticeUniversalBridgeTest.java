/*
 * Drives FPNoticeUniversalBridge end to end under Robolectric against GameServer and checks the
 * JSON it sends to Unity. The first test publishes a notice on NoticeServer and inits the account
 * bridge with AccountServer's keys. It then inits the notice bridge with the same base URL and
 * asks isShow, isNewData, open and isNewData again, reading each answer in order from
 * UnityPlayer.sentMessages. The second test points init first at an unreachable port and then at a
 * missing path, and checks that each failure reaches the callback as false on the main looper.
 */
package com.obterex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlabex.obterex.usercenter.unity.UnityBridge;
import com.lorlabex.standin.AccountServer;
import com.lorlabex.standin.GameServer;
import com.lorlabex.standin.NoticeServer;
import com.lorlabex.ww2.UnityPlayerActivity;
import com.obterex.sdk.notice.FPNoticeSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The universal notice: a scene's status from the server (encrypted as the account's), new until opened. */
@RunWith(RobolectricTestRunner.class)
public class FPNoticeUniversalBridgeTest {

    /**
     * The one scene JSON that isShow, isNewData and open all take, so every query addresses the
     * same published notice.
     */
    private static final String SCENE = "{\"scene\":\"1\",\"lang\":\"en\",\"accountId\":\"10001\",\"roleLevel\":\"3\"}";

    /** The next answer to FPSDKNoticeUniversalCallback, waiting up to 3 s. */
    private static JSONObject answer() throws Exception {
        // Polls up to 300 rounds of 10 ms, idling the main looper each round so posted callbacks
        // run; sent[1] is read as the method name and sent[2] as the JSON payload.
        for (int i = 0; i < 300 && UnityPlayer.sentMessages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Removing rather than reading keeps answers in order, so each call of answer() consumes
        // exactly one message.
        String[] sent = UnityPlayer.sentMessages.remove(0);
        assertEquals("FPSDKNoticeUniversalCallback", sent[1]);
        return new JSONObject(sent[2]);
    }

    @After
    public void stop() {
        GameServer.stop();
    }

    @Test
    public void aSceneWithANoticeIsShownAndNewUntilOpened() throws Exception {
        // Port 0 lets the server pick a free port; the returned base URL serves both the account
        // and the notice requests.
        String base = GameServer.start(0);
        NoticeServer.publish("{\"game\":\"" + AccountServer.APP_ID + "\",\"scene\":1,\"lang\":\"en\",\"title\":\"Double rations\"}");
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        UnityBridge.initFPAccount(new JSONObject().put("apiIV", AccountServer.API_IV).put("appId", AccountServer.APP_ID)
                .put("apiKey", AccountServer.API_KEY).put("appSecret", AccountServer.APP_SECRET).put("baseUrl", base)
                .put("lang", "en").toString());
        // Drops anything the account init sent, so the first answer() sees only notice callbacks.
        UnityPlayer.sentMessages.clear();
        FPNoticeUniversalBridge.setGameObject("Notice");
        FPNoticeUniversalBridge.init("{\"apiUrl\":\"" + base + "\",\"appId\":\"" + AccountServer.APP_ID + "\",\"channel\":\"google\"}");

        FPNoticeUniversalBridge.isShow(SCENE);
        assertTrue(answer().getJSONObject("data").getBoolean("isShow"));
        // isNewData is 1 before open and 0 after it, so open is what marks the notice as seen.
        FPNoticeUniversalBridge.isNewData(SCENE);
        assertEquals(1, answer().getJSONObject("data").getInt("isNewData"));
        FPNoticeUniversalBridge.open(SCENE);
        assertEquals("open", answer().getString("type"));
        FPNoticeUniversalBridge.isNewData(SCENE);
        assertEquals(0, answer().getJSONObject("data").getInt("isNewData"));
        FPNoticeUniversalBridge.close();
        // Runs whatever close posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFailedRequestAnswersNotShownOnTheUiThread() throws Exception {
        String base = GameServer.start(0);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        List<String> heard = new ArrayList<>();
        for (String apiUrl : new String[]{"http://127.0.0.1:1", base + "/missing"}) { // unreachable, then a 404
            FPNoticeUniversalBridge.init("{\"apiUrl\":\"" + apiUrl + "\",\"appId\":\"" + AccountServer.APP_ID + "\"}");
            // heard only grows, so its next size marks the answer to this round's request.
            int asked = heard.size() + 1;
            FPNoticeSDK.getInstance().noticeIsShowWithType("1", "en",
                    isShow -> heard.add(isShow + (Looper.myLooper() == Looper.getMainLooper() ? " on the UI thread" : "")));
            for (int i = 0; i < 300 && heard.size() < asked; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals("[false on the UI thread, false on the UI thread]", heard.toString());
    }
}
