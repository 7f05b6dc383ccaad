/*
 * Runs WeChat sign-in without the WeChat app by playing its part. A package named com.tencent.mm
 * is installed with the signature held by the SDK's WXApiImplComm, and SocialFactory is inited
 * with a WeChat appId and secret. answer then builds the reply the app would send and delivers it
 * through MMessageActV2 to WXEntryActivity. The listener puts each auth result on a blocking
 * queue, so the test can wait for it across threads. A null code acts as a cancel; a non-null code
 * succeeds at WeChat and then fails at the token exchange.
 */
package com.obterex.sdk.plugin.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.plugin.social.share.activity.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** WeChat sign-in (type 11): SocialFactory asks the WeChat app; its answer comes back through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeChatSignInTest {

    /**
     * Both the request sent to WeChat and the reply to the activity are read from this
     * application's started-activity queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aCancelAndAFailedTokenRequestBothReachTheListener() throws Exception {
        FunSdk.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        // WX_APP_SIGNATURE is read by reflection so the installed package's signature matches the
        // one the WeChat SDK holds.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) cert.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
        // Type 11 is enabled through the list passed with the WeChat config; support(11) confirms
        // this before any auth.
        SocialFactory.init(Collections.singletonMap("WeChat", new JSONObject().put("appId", "wx1").put("appSecret", "s")),
                new ArrayList<>(List.of(11)));
        assertTrue(SocialFactory.support(11));

        BlockingQueue<String> results = new ArrayBlockingQueue<>(2);
        // Only ok and msg are recorded; json is ignored.
        AuthResultListener listener = (ok, msg, json) -> results.add(ok + " " + msg);
        // A null code yields the cancel message checked here.
        assertEquals("false 用户取消微信登录，请重试", answer(listener, null, results));
        // the code is exchanged at WeChat's server, which can't be reached here
        assertEquals("false 请求失败,请检查网络", answer(listener, "code-1", results));
    }

    /** Asks WeChat, which answers with code (null: the user cancelled); the listener's result. */
    private String answer(AuthResultListener listener, String code, BlockingQueue<String> results) throws Exception {
        SocialFactory.auth(11, listener);
        // Idles the main looper so any work auth posted runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // The request's extras rebuild SendAuth.Req so the reply can echo its state.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.state = req.state;
        resp.code = code;
        // A cancel carries no code and a success carries one, each with its matching error code.
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        // Serialises the Resp into the bundle, then adds the token key the message carries.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The wrapper reports WeChat's package name, so the message is sent as if from the WeChat
        // app.
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // WXEntryActivity is built with the intent MMessageActV2 started, so it gets the reply as
        // the app would deliver it.
        Intent reply = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, reply).setup();
        // Waits up to 10 s, since the failed token request may answer from another thread; null
        // means no answer came in time.
        return results.poll(10, TimeUnit.SECONDS);
    }
}
