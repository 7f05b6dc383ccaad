/*
 * Drives WeChat sign-in for the social login plugin. init reads appId and appSecret from the
 * config, creates and registers the IWXAPI, and registers a refresh receiver. auth then asks the
 * WeChat app for an authorization code. WeChat's callback activity routes intents back through
 * handleIntent, and the handler passes them to onResp. onResp checks the state marker and hands
 * the code to requestWechatTokenWithCode, which exchanges it for a token and profile on a
 * background thread. Every outcome goes to the listener saved by auth, and auth uses api, so init
 * must run before auth.
 */
package com.obterex.sdk.account.social.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.plugin.social.AuthResultListener;
import com.obterex.sdk.plugin.social.ISocialLogin;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatHelper implements ISocialLogin {
    /**
     * Single shared instance, created lazily by getInstance; WeChatStrategy reaches this class
     * only through it, so the fields below persist for the life of the process.
     */
    private static WeChatHelper helper;
    protected IWXAPI api;
    private String appId;
    private String appSecret;
    /**
     * Set by auth and read by onResp, getHttp and the network thread; successes and failures alike
     * are delivered through it.
     */
    private AuthResultListener mAuthListener;
    /**
     * Kept so that a repeated init can unregister the earlier receiver before it registers a new
     * one.
     */
    private BroadcastReceiver mRefreshReceiver;

    /**
     * Protected, so callers go through getInstance while subclasses can still extend the class.
     */
    protected WeChatHelper() {
    }

    /**
     * Performs a blocking GET and parses the whole body as one JSON object, joining lines with no
     * separator between them. On any exception, such as a network error, an HTTP error status or
     * invalid JSON, it reports failure to the listener itself and returns null. Callers therefore
     * only need to stop on null. It must run off the main thread.
     */
    private JSONObject getHttp(final URL url) throws JSONException {
        JSONObject jsonObject = null;
        HttpURLConnection httpUrlconn = null;
        BufferedReader reader = null;
        try {
            httpUrlconn = (HttpURLConnection) url.openConnection();
            InputStream inputStream = httpUrlconn.getInputStream();
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            String result = "";
            String readLine = null;
            while ((readLine = reader.readLine()) != null) {
                result += readLine;
            }
            jsonObject = new JSONObject(result);
        } catch (Exception e) {
            mAuthListener.onResult(false, "请求失败,请检查网络", null);
            e.printStackTrace();
        } finally {
            // The finally block releases the reader and the connection whether or not parsing
            // succeeded.
            FunIOUtil.close(reader);
            if (httpUrlconn != null) {
                httpUrlconn.disconnect();
            }
        }
        return jsonObject;
    }


    /**
     * Synchronized so that two threads calling it for the first time cannot create two instances.
     */
    public static synchronized WeChatHelper getInstance() {
        if (helper == null) {
            helper = new WeChatHelper();
        }
        return helper;
    }

    /**
     * Chains two requests. The code is exchanged for access_token, openid and unionid, and
     * access_token plus openid then fetch the profile. The profile JSON is returned with
     * access_token and a "data" object holding unionid added to it. The listener is called from
     * the new thread, not the main thread.
     */
    private void requestWechatTokenWithCode(final BaseResp resp) {
        SendAuth.Resp sendResp = (SendAuth.Resp) resp;
        String code = sendResp.code;
        final String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                + "appid=" + appId + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONObject token_resultjson = getHttp(new URL(url));
                    // getHttp has already reported the failure
                    if (token_resultjson == null) {
                        return;
                    }
                    String access_token = token_resultjson.optString("access_token");
                    String openid = token_resultjson.optString("openid");
                    JSONObject data = new JSONObject();
                    // optString does not throw when unionid is absent, so the "data" object always
                    // carries the key, even if the token response lacks it.
                    data.put("unionid", token_resultjson.optString("unionid"));
                    String request_param = "https://api.weixin.qq.com/sns/userinfo?"
                            + "openid=" + openid + "&access_token=" + access_token;

                    JSONObject result = getHttp(new URL(request_param));
                    if (result == null) {
                        return;
                    }
                    result.put("access_token", access_token);
                    result.put("data", data);
                    mAuthListener.onResult(true, "", result);
                } catch (MalformedURLException e) {
                    mAuthListener.onResult(false, "请求失败,请检查网络", null);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mAuthListener.onResult(false, "请求失败,请检查网络", null);
                    e.printStackTrace();
                }

            }
        }).start();
    }

    @Override
    public void auth(AuthResultListener listener) {
        mAuthListener = listener;
        if (!api.isWXAppInstalled()) {
            Toast.makeText(FunSdk.getActivity(), "请安装微信客户端", Toast.LENGTH_LONG).show();
            listener.onResult(false, "请安装微信客户端", null);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // onResp accepts a successful response only when it carries this exact state value.
        req.state = "fp_sdk";
        api.sendReq(req);
    }

    /**
     * Returns a new random UUID string on each call.
     */
    public String buildTransaction() {
        return UUID.randomUUID().toString();
    }

    /**
     * Hands an intent from the WeChat callback activity to the API, which dispatches to the
     * handler's onReq or onResp. The call does nothing before init or when the intent is null.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (api == null) {
            return;
        }
        if (intent != null) {
            api.handleIntent(intent, handler);
        }
    }

    @Override
    public void init(JSONObject config) {
        appId = FunJson.optString(config, "appId");
        appSecret = FunJson.optString(config, "appSecret");
        api = WXAPIFactory.createWXAPI(FunSdk.getActivity(), appId, true);
        api.registerApp(appId);
        IntentFilter filter = new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        Context appContext = FunSdk.getActivity().getApplicationContext();
        if (mRefreshReceiver != null) {
            try {
                // Ignoring IllegalArgumentException covers a receiver that is no longer
                // registered.
                appContext.unregisterReceiver(mRefreshReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            mRefreshReceiver = null;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                api.registerApp(appId);
            }
        };
        mRefreshReceiver = receiver;
        // On API 33 and up the exported flag is passed explicitly, so the broadcast sent by the
        // WeChat app, which runs in another process, can reach this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
    }

    @Override
    public int loginType() {
        return 11;
    }

    @Override
    public void logout() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onReq(BaseReq req) {
        req.getType();
    }

    /**
     * Only ERR_OK with the matching state and a non-null code starts the token exchange. User
     * cancellation and every other error code report failure, and the latter message includes
     * errCode. The cast means any successful response other than a SendAuth.Resp would throw.
     */
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp sendResp = (SendAuth.Resp) resp;
            String code = sendResp.code;
            String state = sendResp.state;
            String url = sendResp.url;
            String lang = sendResp.lang;
            String country = sendResp.country;
            // A mismatched state or missing code is only logged, and the listener is not called in
            // that case.
            if (!"fp_sdk".equals(state) || code == null) {
                FunLog.w("WeChatHelper is not fp_sdk", "state == " + state + " code == " + code + " url == " + url + " lang == " + lang + " country == " + country);
            } else {
                requestWechatTokenWithCode(resp);
            }
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mAuthListener.onResult(false, "用户取消微信登录，请重试", null);
        } else {
            mAuthListener.onResult(false, "微信登录失败:" + resp.errCode, null);
        }
    }

}
