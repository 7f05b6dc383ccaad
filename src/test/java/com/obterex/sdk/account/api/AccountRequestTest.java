/*
 * Sends account API requests built by FPRequestHelper to GameServer and reads the decrypted
 * answers. Before each test an activity is set up and FPAccountSDK is inited with AccountServer's
 * app id, secret, key and IV and the server's base URL. The signed helper swaps the SDK's
 * AppSecret for one call, so a request can be signed with a wrong secret, and then restores it.
 * One test logs in an account made on AccountServer and checks that its uid comes back; the other
 * checks that a wrong signature gets HTTP 403 while the right one is accepted.
 */
package com.obterex.sdk.account.api;

import static org.junit.Assert.assertEquals;

import com.lorlabex.standin.AccountServer;
import com.lorlabex.standin.GameServer;
import com.lorlabex.ww2.UnityPlayerActivity;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPInfo;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** The account requests as FPRequestHelper makes them: AES body, AUTH HMAC, encrypted answers. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestTest {

    /**
     * Base URL of the server started once for the class and shared by every test.
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        base = GameServer.start(0);
    }

    @Before
    public void init() {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // the account's keys, as the game inits it
        FPInfo info = new FPInfo();
        info.AppId = AccountServer.APP_ID;
        info.AppSecret = AccountServer.APP_SECRET;
        info.ApiKey = AccountServer.API_KEY;
        // ApiIV is held as bytes, so the IV string is encoded as UTF-8.
        info.ApiIV = AccountServer.API_IV.getBytes(StandardCharsets.UTF_8);
        info.ServerUrl = base;
        FPAccountSDK.getInstance().init(info);
    }

    @AfterClass
    public static void stop() {
        GameServer.stop();
    }

    /** FPRequestHelper's request (its AUTH signed with secret), and its answer through FPRequestHelper's decryption. */
    private static JSONObject signed(String secret, String path, Object... fields) throws Exception {
        // Every request carries the app id and a fixed device id; the extra fields must come as
        // name, value pairs, read two at a time.
        JSONObject body = new JSONObject().put("app_id", AccountServer.APP_ID).put("device_uuid", "test-device");
        for (int i = 0; i < fields.length; i += 2) {
            body.put((String) fields[i], fields[i + 1]);
        }
        FPInfo info = FPAccountSDK.getInstance().getFpInfo();
        String appSecret = info.AppSecret;
        // Setting the shared FPInfo's secret makes this request's AUTH signed with it; the finally
        // block restores it so later requests in the class sign correctly.
        info.AppSecret = secret;
        try {
            FunResponse response = FunHttpHelper.sendSync(FPRequestHelper.buildAesRequestBuilder(base + path, body).build());
            // The HTTP status is added under http, so tests can check the status as well as the
            // body's code.
            return new JSONObject(response.bodyString()).put("http", response.httpCode());
        } finally {
            info.AppSecret = appSecret;
        }
    }

    private static JSONObject post(String path, Object... fields) throws Exception {
        return signed(AccountServer.APP_SECRET, path, fields);
    }

    @Test
    public void aSignedRequestIsAnsweredAndTheAnswerDecrypted() throws Exception {
        long uid = AccountServer.account("ann@example.com", "pw-1");
        JSONObject answer = post("/api/password_login", "username", "ann@example.com", "password", "pw-1");
        assertEquals(0, answer.getInt("code"));
        assertEquals(uid, answer.getJSONObject("data").getLong("fp_uid"));
    }

    @Test
    public void aBadAuthIsRefused() throws Exception {
        JSONObject answer = signed("not-the-app-secret", "/api/get_config", "country_code", "US");
        assertEquals(403, answer.getInt("http"));
        // The same request signed with the right secret succeeds, so the 403 came from the
        // signature alone.
        assertEquals(0, post("/api/get_config", "country_code", "US").getInt("code"));
    }
}
