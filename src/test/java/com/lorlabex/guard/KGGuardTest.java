/*
 * Robolectric tests of KGGuard against a local GameServer. setUp starts the server, points
 * smPrivateHost at its "/sm" path and collects every result JSON into results. Tests send method
 * messages with sendMessageToSdk and wait with await, which removes the first result of the wanted
 * type. Because matched results are removed, repeated types are taken in the order they arrived.
 */
package com.lorlabex.guard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lorlabex.standin.GameServer;
import com.lorlabex.standin.PrivacyGuardServer;
import com.lorlabex.tools.KGTools;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The guard's jobs: device ids at init, captcha failures, risk targets. */
@RunWith(RobolectricTestRunner.class)
public class KGGuardTest {

    /**
     * The base URL returned by GameServer.start(0); tests append paths such as "/sm" and "/guard"
     * to it.
     */
    private String base;
    /**
     * Filled by the guard's callback and drained by await.
     */
    private final List<JSONObject> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        base = GameServer.start(0);
        // The config is passed as a JSON string; results::add receives both the init reports and
        // the answers to later messages.
        KGGuard.Instance().initWithConfig("{\"smOrganization\":\"org\",\"smAppId\":\"ww2\",\"smPrivateHost\":\"" + base + "/sm\"}", results::add);
    }

    /** The first answer of TYPE, once it comes (the device ids of init may come in between). */
    private JSONObject await(String type) throws InterruptedException {
        // Waits up to 100 rounds of 50 ms, about 5 s; idling lets callbacks posted to the main
        // thread add their results.
        for (int i = 0; i < 100; i++) {
            for (JSONObject result : results) {
                if (type.equals(result.optString("type"))) {
                    // Returning right after the removal means the for-each never continues over
                    // the changed list, which would throw ConcurrentModificationException.
                    results.remove(result);
                    return result;
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no " + type + " in " + results);
    }

    private JSONObject send(String method, String parameters, String type) throws InterruptedException {
        // parameters is spliced in as raw JSON, so callers pass an object literal, not a quoted
        // string.
        KGGuard.Instance().sendMessageToSdk("{\"method\":\"" + method + "\",\"parameters\":" + parameters + "}");
        return await(type);
    }

    @Test
    public void initReportsTheShumeiTokenThenTheDeviceId() throws Exception {
        // Read without waiting: this test expects sm_device_id to be the first result recorded
        // after setUp.
        assertEquals("sm_device_id", results.get(0).optString("type"));
        assertEquals(com.obterex.device.fingerprint.FPDeviceFinger.getFpDeviceId(), await("fp_deviceId").optString("data"));
    }

    @Test
    public void captchasThatCannotStartAnswerInitFailed() throws Exception {
        // Both captcha kinds answer with the same error type and code.
        JSONObject netease = send("displayCaptcha", "{\"sdkType\":\"netease\"}", "verification_error");
        JSONObject shumei = send("displayCaptcha", "{\"sdkType\":\"shumei\",\"smAppId\":\"ww2\"}", "verification_error");
        for (JSONObject answer : new JSONObject[]{netease, shumei}) {
            assertEquals(KGGuard.ERROR_INIT_FAILED, answer.optInt("code"));
            assertEquals("verification_error", answer.optString("type"));
        }
    }

    @Test
    public void onlyWatchedTargetsAreRecorded() throws Exception {
        // The string stops after "target":" so that each call appends its own target and the
        // closing brace.
        String params = "{\"baseUrl\":\"" + base + "/guard\",\"gameId\":\"ww2\",\"appSecret\":\"" + PrivacyGuardServer.RISK_SECRET + "\",\"target\":\"";
        assertEquals("recorded", send("recordTarget", params + "pay\"}", "recordTarget").optString("message"));
        // The server treats "pay" as watched and "walk" as not watched, and the guard passes its
        // message through.
        assertEquals("not watched", send("recordTarget", params + "walk\"}", "recordTarget").optString("message"));
    }
}
