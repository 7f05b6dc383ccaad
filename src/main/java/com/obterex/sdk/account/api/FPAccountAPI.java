/*
 * Builds, sends and decodes the account SDK's HTTP calls: config, verification codes, several
 * kinds of login, account and social binding, and game and role lists. Each public request method
 * starts a JSON body and fills the shared base fields through setBaseParams. It then adds its own
 * fields and sends the body via buildAccountRequest to the configured ServerUrl plus a path
 * constant. A per-kind factory builds the FunCallback that reads "code", "msg" and usually "data",
 * parses a bean where there is one, and posts an FPResult to the ApiCallback through
 * ThreadUtil.runOnUI. Failures go through handleFailureResponse, and calls that show FPLoadingView
 * rely on their callback to dismiss it in both paths.
 */
package com.obterex.sdk.account.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.presenter.FPLoadingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; server URL, app id, language and channel all come from
 * FPAccountSDK.getInstance().getFpInfo(), so that info has to be available before any request
 * method runs.
 */
public class FPAccountAPI {

    /**
     * Sent as "sdk_version" in every request body by setBaseParams.
     */
    public static final String SDK_VERSION = "2.0.0";

    /**
     * Endpoint paths that buildAccountRequest appends to ServerUrl; the two /rolesapi paths serve
     * the game and role lists, and all others live under /api.
     */
    private static final String GET_LOGIN_INFO = "/api/get_login_info";
    private static final String CONFIG = "/api/get_config";
    private static final String SEND_CODE_UID = "/api/send_code_fpuid";
    private static final String SEND_CODE = "/api/send_code";
    private static final String SEND_CODE_SESSION = "/api/send_code_session";
    private static final String LOGIN = "/api/login";
    private static final String SESSION_LOGIN = "/api/session_login";
    private static final String UID_LOGIN = "/api/fpuid_login";
    private static final String PWD_LOGIN = "/api/password_login";
    private static final String BIND_ACCOUNT = "/api/bind";
    private static final String SOCIAL_BIND = "/api/social_bind";
    private static final String SOCIAL_UNBIND = "/api/social_unbind";
    private static final String SWITCH_BIND = "/api/switch_bind";
    private static final String GET_GAME_LIST = "/rolesapi/get_fp_game_list";
    private static final String GET_ROLE_LIST = "/rolesapi/get_fp_game_role_list";
    private static final String GET_QUICK_LOGIN_INFO = "/api/mobile_quick_login";
    private static final String SEND_CODE_TO_OTHER_EMAIL = "/api/send_code_to_parent";
    private static final String VERIFY_CAPTCHA = "/api/behavior_verify";
    private static final String SWITCH_BIND_CHECKED = "/api/switch_check";
    private static final String GET_SOCIAL_INFO = "/api/social_login";

    /**
     * Joins ServerUrl and path by plain string concatenation, so a ServerUrl ending in '/' would
     * produce a double slash. The body is handed to FPRequestHelper's AES request builder, and the
     * timeout is 10*1000, i.e. 10000.
     */
    private static FunRequest buildAccountRequest(String path,JSONObject jsonBody){
        return FPRequestHelper
                .buildAesRequestBuilder(FPAccountSDK.getInstance().getFpInfo().ServerUrl+path,jsonBody)
                .timeout(10*1000)
                .build();
    }

    /**
     * Shows the loading view before sending; obtainLoginInfoApiCallback dismisses it in both its
     * response and failure paths, which keeps the show and the dismiss paired.
     */
    public static void getLoginInfo(long fpUid, ApiCallback<FPLoginInfo> callback) {
        FPLoadingView.showView();
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "fp_uid", fpUid);
        FunHttpHelper.send(buildAccountRequest(GET_LOGIN_INFO,jsonObject), obtainLoginInfoApiCallback(callback));

    }

    /**
     * country_code is put here and then put again by setBaseParams from the same getCountryCode()
     * call, so the body ends up with one country_code. No loading view is shown for config.
     */
    public static void getConfig(ApiCallback<FPConfig> callback) {
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject,"country_code", getCountryCode());
        setBaseParams(jsonObject);
        FunHttpHelper.send(buildAccountRequest(CONFIG,jsonObject), obtainConfigApiCallback(callback));
    }

    /**
     * Prefers the SIM's ISO country from TelephonyManager; any Throwable (for example no activity
     * or no telephony service) is logged and swallowed. A null or empty SIM value falls back to
     * the default Locale's country, so a SIM reporting "gb" is sent as "gb", while a device
     * without a SIM on locale en_US sends "US". The result can still be empty when the locale has
     * no country.
     */
    private static String getCountryCode() {
        String countryCode = "";
        try {
            TelephonyManager tm = (TelephonyManager) FunSdk.getActivity()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            countryCode = tm.getSimCountryIso();
        } catch (Throwable e) {
            FunLog.e("getCountryCode by  TelephonyManager err",e);
        }
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = Locale.getDefault().getCountry();
        }
        return countryCode;
    }

    /**
     * Asks for a code for an account identified by fp_uid instead of by mobile number or email;
     * the reply yields only code and msg, with data always "".
     */
    public static void sendCodeUid(int bindType,
                                   long fpUid,
                                   int codeType,
                                   ApiCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "fp_uid", fpUid);
        FunJson.put(jsonObject, "bind_type", bindType);
        FunJson.put(jsonObject, "code_type", codeType);
        FunHttpHelper.send(buildAccountRequest(SEND_CODE_UID,jsonObject), obtainSendCodeApiCallback(callback));
    }

    /**
     * Same as sendCodeUid, but the account is identified by the session_key of an existing login.
     */
    public static void sendCodeSession(int bindType,
                                       int codeType,
                                       String sessionKey,
                                       ApiCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "session_key", sessionKey);
        FunJson.put(jsonObject, "bind_type", bindType);
        FunJson.put(jsonObject, "code_type", codeType);
        FunHttpHelper.send(buildAccountRequest(SEND_CODE_SESSION,jsonObject), obtainSendCodeApiCallback(callback));
    }

    /**
     * Wraps rid inside a nested verify_data object and fixes captcha_channel to "sm". The result
     * carries only code and msg, with no data set.
     */
    public static void verifySmCaptcha(String rid,
                                       ApiCallback<String> callback) {
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        JSONObject verify_data = new JSONObject();
        FunJson.put(verify_data,"rid",rid);
        FunJson.put(jsonObject, "verify_data", verify_data);
        FunJson.put(jsonObject,"captcha_channel","sm");
        FunHttpHelper.send(buildAccountRequest(VERIFY_CAPTCHA,jsonObject), obtainVerifyCaptchaApiCallback(callback));
    }

    /**
     * Shows the loading view, which obtainSuccessApiCallback dismisses. The caller receives
     * Boolean data that is true only when the reply code is 0.
     */
    public static void sendEuMinorsParent(int bindType,
                                          String account,
                                          String parentEmail,
                                          String csc,
                                          ApiCallback<Boolean> callback){
        FPLoadingView.showView();
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject,"bind_type",bindType);
        FunJson.put(jsonObject,"parent_email",parentEmail);
        // Only bindType 101 sends the account under "mobile" together with csc; every other type
        // sends it as "email" and csc is dropped.
        if (bindType == 101) {
            FunJson.put(jsonObject, "mobile", account);
            FunJson.put(jsonObject, "csc", csc);
        } else {
            FunJson.put(jsonObject, "email", account);
        }
        FunHttpHelper.send(buildAccountRequest(SEND_CODE_TO_OTHER_EMAIL,jsonObject),obtainSuccessApiCallback(callback));

    }

    /**
     * Convenience overload that passes a fresh empty object as the extra-field body.
     */
    public static void sendCode(int bindType,
                                String account,
                                String csc,
                                int codeType,
                                ApiCallback<String> callback) {
        sendCode(bindType,account,csc,codeType,new JSONObject(),callback);
    }

    /**
     * smJson becomes the request body itself, so any fields the caller already put in it, such as
     * captcha data, are sent along. The caller's object is filled in place with base and account
     * fields, and a null smJson is replaced by an empty object.
     */
    public static void sendCode(int bindType,
                                String account,
                                String csc,
                                int codeType,
                                JSONObject smJson,
                                ApiCallback<String> callback) {
        if(smJson == null) {
            smJson = new JSONObject();
        }
        setBaseParams(smJson);
        FunJson.put(smJson, "bind_type", bindType);
        // For example, bindType 101 with account "5551234" and csc "44" sends mobile=5551234 and
        // csc=44; bindType 102 with the same inputs sends email=5551234 and no csc.
        if (bindType == 101) {
            FunJson.put(smJson, "mobile", account);
            FunJson.put(smJson, "csc", csc);
        } else {
            FunJson.put(smJson, "email", account);
        }
        FunJson.put(smJson, "code_type", codeType);
        FunHttpHelper.send(buildAccountRequest(SEND_CODE,smJson), obtainSendCodeApiCallback(callback));
    }

    /**
     * Unlike several other login calls, no loading view is shown here, but obtainLoginApiCallback
     * still dismisses it. bindType is also stamped on the returned FPUser as loginType.
     */
    public static void login(int bindType,
                             String account,
                             String csc,
                             String code,
                             ApiCallback<FPUser> callback) {
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "bind_type", bindType);
        if (bindType == 101) {
            FunJson.put(jsonObject, "mobile", account);
            FunJson.put(jsonObject, "csc", csc);
        } else {
            FunJson.put(jsonObject, "email", account);
        }
        FunJson.put(jsonObject, "code", code);
        FunHttpHelper.send(buildAccountRequest(LOGIN,jsonObject), obtainLoginApiCallback(bindType, callback));
    }


    /**
     * bindType is not sent in the body; it only sets loginType on the FPUser built from the reply.
     */
    public static void sessionLogin(int bindType, String sessionKey, ApiCallback<FPUser> callback) {
        FPLoadingView.showView();
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "session_key", sessionKey);
        FunHttpHelper.send(buildAccountRequest(SESSION_LOGIN,jsonObject), obtainLoginApiCallback(bindType, callback));
    }

    public static void fpUIDLogin(int bindType, long fpUid, String code, ApiCallback<FPUser> callback) {
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        // With bindType 114 the secret goes in as "password", otherwise as "code"; loginPwd uses
        // the same 114 as its login type.
        if (bindType == 114) {
            FunJson.put(jsonObject, "password", code);
        } else {
            FunJson.put(jsonObject, "code", code);
        }
        FunJson.put(jsonObject, "fp_uid", fpUid);
        FunJson.put(jsonObject, "bind_type", bindType);
        FunHttpHelper.send(buildAccountRequest(UID_LOGIN,jsonObject), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * The email goes in as "username" and no bind_type is sent. loginType is fixed to 114, so the
     * resulting FPUser looks the same as one from fpUIDLogin's password branch.
     */
    public static void loginPwd(String email, String pwd, ApiCallback<FPUser> callback) {
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "username", email);
        FunJson.put(jsonObject, "password", pwd);
        FunHttpHelper.send(buildAccountRequest(PWD_LOGIN,jsonObject), obtainLoginApiCallback(114, callback));
    }

    /**
     * session_key identifies the already logged-in account that the new mobile number or email is
     * attached to; the reply is parsed as an FPUser through the login callback.
     */
    public static void bind(String sessionKey,
                            int bindType,
                            String account,
                            String csc,
                            String code,
                            ApiCallback<FPUser> callback) {
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "session_key", sessionKey);
        FunJson.put(jsonObject, "bind_type", bindType);
        if (bindType == 101) {
            FunJson.put(jsonObject, "mobile", account);
            FunJson.put(jsonObject, "csc", csc);
        } else {
            FunJson.put(jsonObject, "email", account);
        }
        FunJson.put(jsonObject, "code", code);
        FunHttpHelper.send(buildAccountRequest(BIND_ACCOUNT,jsonObject), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * Builds exactly the same body as bind and differs only in the endpoint it targets.
     */
    public static void switchBind(String sessionKey,
                                  int bindType,
                                  String account,
                                  String csc,
                                  String code,
                                  ApiCallback<FPUser> callback){
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "session_key", sessionKey);
        FunJson.put(jsonObject, "bind_type", bindType);
        if (bindType == 101) {
            FunJson.put(jsonObject, "mobile", account);
            FunJson.put(jsonObject, "csc", csc);
        } else {
            FunJson.put(jsonObject, "email", account);
        }
        FunJson.put(jsonObject, "code", code);
        FunHttpHelper.send(buildAccountRequest(SWITCH_BIND,jsonObject), obtainLoginApiCallback(bindType, callback));
    }

    /**
     * Sends only session, type and code, with no mobile number or email. The reply goes through
     * the captcha-style callback, so only code and msg reach the caller.
     */
    public static void switchBindChecked(String sessionKey,
                                  int bindType,
                                  String code,
                                  ApiCallback<String> callback){
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "session_key", sessionKey);
        FunJson.put(jsonObject, "bind_type", bindType);
        FunJson.put(jsonObject, "code", code);
        FunHttpHelper.send(buildAccountRequest(SWITCH_BIND_CHECKED,jsonObject), obtainVerifyCaptchaApiCallback(callback));
    }

    /**
     * Maps the provider's keys to server keys: unionid to social_id, nickname to social_name and
     * data to social_data. A missing key yields null from opt, but a null socialJson itself would
     * throw before anything is sent.
     */
    public static void socialLogin(int bindType,
                                   JSONObject socialJson,
                                   ApiCallback<FPUser> callback){
        FPLoadingView.showView();
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject,"bind_type",bindType);
        FunJson.put(jsonObject, "social_id", socialJson.opt("unionid"));
        FunJson.put(jsonObject, "access_token", socialJson.opt("access_token"));
        FunJson.put(jsonObject, "social_email", socialJson.opt("social_email"));
        FunJson.put(jsonObject, "social_name", socialJson.opt("nickname"));
        FunJson.put(jsonObject, "social_data", socialJson.opt("data"));
        FunHttpHelper.send(buildAccountRequest(GET_SOCIAL_INFO,jsonObject),obtainLoginApiCallback(bindType,callback));
    }

    /**
     * Unlike socialLogin, social_id is taken from "openid" rather than "unionid". The loading view
     * is shown only after the base params are filled.
     */
    public static void socialBind(int bindType,
                                   JSONObject socialJson,
                                   ApiCallback<FPUser> callback){
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FPLoadingView.showView();
        // The current user's session_key is added only when it is non-null, so a bind can go out
        // without any session field.
        if(AccountManager.getInstance().getFpUser().sessionKey != null) {
            FunJson.put(jsonObject, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
        }
        FunJson.put(jsonObject,"bind_type",bindType);
        FunJson.put(jsonObject, "social_id", socialJson.opt("openid"));
        FunJson.put(jsonObject, "access_token", socialJson.opt("access_token"));
        FunJson.put(jsonObject, "social_email", socialJson.opt("social_email"));
        FunJson.put(jsonObject, "social_name", socialJson.opt("nickname"));
        FunJson.put(jsonObject, "social_data", socialJson.opt("data"));
        FunHttpHelper.send(buildAccountRequest(SOCIAL_BIND,jsonObject),obtainLoginApiCallback(bindType,callback));
    }

    /**
     * session_key is always read from the current AccountManager user and is put even when it is
     * null.
     */
    public static void socialUnBind(int bindType,ApiCallback<FPUser> callback){
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "session_key", AccountManager.getInstance().getFpUser().sessionKey);
        FunJson.put(jsonObject,"bind_type",bindType);
        FunHttpHelper.send(buildAccountRequest(SOCIAL_UNBIND,jsonObject),obtainLoginApiCallback(bindType,callback));
    }

    /**
     * The bindType parameter is sent as "carrier", while bind_type and the FPUser loginType are
     * both fixed at 101. Note that the callback is the first parameter here.
     */
    public static void authloginWithPhoneToken(ApiCallback<FPUser> callback, String phoneToken, int bindType){
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject,"mobile_quick_login_token",phoneToken);
        FunJson.put(jsonObject,"carrier",bindType);
        FunJson.put(jsonObject,"bind_type",101);
        FunHttpHelper.send(buildAccountRequest(GET_QUICK_LOGIN_INFO,jsonObject),obtainLoginApiCallback(101,callback));
    }

    /**
     * The session key selects whose games are listed; obtainGamesApiCallback parses the list only
     * when the code is 0.
     */
    public static void getGames(String sessionKey, ApiCallback<List<FPGame>> callback) {
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "session_key", sessionKey);
        FunHttpHelper.send(buildAccountRequest(GET_GAME_LIST,jsonObject), obtainGamesApiCallback(callback));
    }

    /**
     * app_key is sent as "search_app_id", while the body's own app_id stays the SDK's AppId from
     * setBaseParams.
     */
    public static void getRoles(String app_key,
                                String session_key,
                                ApiCallback<List<FPGameRole>> callback) {
        JSONObject jsonObject = new JSONObject();
        setBaseParams(jsonObject);
        FunJson.put(jsonObject, "session_key", session_key);
        FunJson.put(jsonObject, "search_app_id", app_key);
        FunHttpHelper.send(buildAccountRequest(GET_ROLE_LIST,jsonObject), obtainRolesApiCallback(callback));
    }

    /**
     * Parses data into FPLoginInfo whatever the reply code is, so on a non-zero code the caller
     * still gets an FPLoginInfo built from data that may be absent. The caller has to check the
     * code before trusting it.
     */
    private static FunCallback obtainLoginInfoApiCallback(final ApiCallback<FPLoginInfo> callback) {
        return new FunCallback() {
            @Override
            public void onFailure(FunHttpException exception) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", exception.httpInfo(), exception);
                final FPResult result = handleFailureResponse(exception);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(result));
                }
            }

            @Override
            public void onResponse(FunResponse response) {
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] body:[{0}]", response.bodyString());

                JSONObject json = response.bodyJson();
                String msg = FunJson.optString(json, "msg");
                // A reply without "code" yields -1, which callers see as a non-success result.
                int code = FunJson.optInt(json, "code", -1);

                JSONObject data = FunJson.optJObject(json, "data");
                final FPLoginInfo info = new FPLoginInfo().parseFromResponseBodyData(data);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPLoginInfo>(code, msg).setData(info)));
                }
            }
        };
    }

    /**
     * Delivers the result to the caller first, then starts the CSC list fetch, and finally caches
     * the config.
     */
    private static FunCallback obtainConfigApiCallback(final ApiCallback<FPConfig> callback) {
        return new FunCallback() {
            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FPApiHelper|obtainConfigApiCallback] failure, {0}", exception.httpInfo(), exception);
                final FPResult result = handleFailureResponse(exception);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(result));
                }
            }

            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainConfigApiCallback] body:[{0}]", response.bodyString());

                JSONObject json = response.bodyJson();
                String msg = FunJson.optString(json, "msg");
                int code = json.optInt("code", -1);

                JSONObject data = FunJson.optJObject(json, "data");
                final FPConfig config = new FPConfig().parseFromResponseBodyData(data);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPConfig>(code, msg).setData(config)));
                }

                // Runs on every reply, even when the code is non-zero, using the mobileCscUrl from
                // whatever FPConfig could be parsed.
                getCscList(config.mobileCscUrl);

                // Only a code-0 reply is persisted, and as the raw data string, so an error reply
                // never overwrites the cached config.
                if (code == 0) {
                    ConfigManager.getInstance().saveConfig(data.toString());
                }
            }
        };
    }

    /**
     * Plain GET to an absolute URL: no AES body, no ServerUrl prefix and an 8*1000 timeout. It
     * relies on toUIThread() instead of runOnUI. Both paths replace cscList on ConfigManager's
     * in-memory config, and only a successful fetch is written back to the cache.
     */
    public static void getCscList(String url) {

        FunHttpHelper.send(new FunRequest.Builder()
                        .url(url)
                        .toUIThread()
                        .get()
                        .timeout(8 * 1000).build(),
                new FunCallback() {
                    @Override
                    public void onFailure(FunHttpException exception) {
                        // fall back to the cached list
                        JSONArray jsonArray = FunJson.toJArray(ConfigManager.getInstance().getFpCscList());
                        // Restores the list from the cache only when the cached array is
                        // non-empty, and does not save it again.
                        if (jsonArray.length() > 0) {
                            List<FPConfig.CscCountry> cscCountries = new ArrayList<>();
                            for (int i=0; i< jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                cscCountries.add(new FPConfig.CscCountry(jsonObject.optString("csc"),jsonObject.optString("name")));
                            }
                            ConfigManager.getInstance().getConfig().cscList = cscCountries;
                        }

                    }

                    @Override
                    public void onResponse(FunResponse response) {

                        JSONArray jsonArray = FunJson.toJArray(response.bodyString());
                        // An empty array in the reply leaves both the in-memory list and the cache
                        // as they were.
                        if (jsonArray.length() > 0) {
                            List<FPConfig.CscCountry> cscCountries = new ArrayList<>();
                            for (int i=0; i< jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                cscCountries.add(new FPConfig.CscCountry(jsonObject.optString("csc"),jsonObject.optString("name")));
                            }
                            ConfigManager.getInstance().getConfig().cscList = cscCountries;

                            // Saved after the in-memory list is updated, so a later failed fetch
                            // can restore this same list.
                            ConfigManager.getInstance().saveCscList(jsonArray.toString());
                        }
                    }
                });
    }

    /**
     * Shared by every send-code variant; the reply yields only code and msg, and data is always
     * the empty string.
     */
    private static FunCallback obtainSendCodeApiCallback(final ApiCallback<String> callback) {
        return new FunCallback() {
            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FPApiHelper|obtainSendCodeApiCallback] failure, {0}", exception.httpInfo(), exception);
                final FPResult result = handleFailureResponse(exception);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(result));
                }
            }

            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainSendCodeApiCallback] body:[{0}]", response.bodyString());
                JSONObject json = response.bodyJson();
                String msg = FunJson.optString(json, "msg");
                int code = FunJson.optInt(json, "code", -1);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<String>(code, msg).setData("")));
                }
            }
        };
    }

    /**
     * Dismisses the loading view in both paths and turns the reply code into Boolean data.
     */
    private static FunCallback obtainSuccessApiCallback(final ApiCallback<Boolean> callback){
        return new FunCallback() {
            @Override
            public void onFailure(FunHttpException exception) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainSuccessApiCallback] failure, {0}", exception.httpInfo(), exception);
                final FPResult result = handleFailureResponse(exception);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(result));
                }
            }

            @Override
            public void onResponse(FunResponse response) {
                FPLoadingView.dismissView();
                FunLog.i("[FPApiHelper|obtainSuccessApiCallback] body:[{0}]", response.bodyString());
                JSONObject json = response.bodyJson();
                String msg = FunJson.optString(json, "msg");
                int code = FunJson.optInt(json, "code", -1);
                if (callback != null) {
                    // For example, a reply {"code":0} gives true, while {"code":3,"msg":"limit"}
                    // gives false with "limit" kept as the message.
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<Boolean>(code, msg).setData(code == 0)));
                }
            }
        };
    }

    /**
     * Builds an FPResult with code and msg only and never sets data. It is used both for captcha
     * verification and for switchBindChecked.
     */
    private static FunCallback obtainVerifyCaptchaApiCallback(final ApiCallback<String> callback){
        return new FunCallback() {
            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", exception.httpInfo(), exception);
                final FPResult result = handleFailureResponse(exception);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(result));
                }
            }

            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", response.bodyString());
                JSONObject json = response.bodyJson();
                String msg = FunJson.optString(json, "msg");
                int code = FunJson.optInt(json, "code", -1);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<>(code, msg)));
                }
            }
        };
    }

    /**
     * Shared by every login, bind and unbind call. The FPUser is parsed even for non-zero codes,
     * so the code tells whether its fields mean anything.
     */
    private static FunCallback obtainLoginApiCallback(final int loginType, final ApiCallback<FPUser> callback) {
        return new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                FPLoadingView.dismissView();
                JSONObject json = response.bodyJson();
                String msg = FunJson.optString(json, "msg");
                int code = FunJson.optInt(json, "code", -1);
                // the body carries the session key, so only the result code is logged
                FunLog.i("[FPApiHelper|obtainLoginApiCallback] code:[{0}]", code);

                JSONObject data = FunJson.optJObject(json, "data");
                final FPUser user = new FPUser().parseFromResponseBodyData(data);
                // Set after parsing, so loginType reflects the kind of request that was made and
                // not anything in the reply data.
                user.loginType = loginType;
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<FPUser>(code, msg).setData(user)));
                }
            }

            @Override
            public void onFailure(FunHttpException exception) {
                FPLoadingView.dismissView();
                FunLog.e("[FPApiHelper|obtainLoginApiCallback] failure, {0}", exception.httpInfo(), exception);
                final FPResult result = handleFailureResponse(exception);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(result));
                }
            }
        };
    }


    /**
     * Games are parsed only for code 0, and any other code delivers null data, so callers have to
     * null-check the list.
     */
    private static FunCallback obtainGamesApiCallback(final ApiCallback<List<FPGame>> callback) {
        return new FunCallback() {
            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FPApiHelper|obtainGamesApiCallback] failure, {0}", exception.httpInfo(), exception);
                final FPResult result = handleFailureResponse(exception);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(result));
                }
            }

            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainGamesApiCallback] body:[{0}]", response.bodyString());
                JSONObject json = response.bodyJson();
                String msg = FunJson.optString(json, "msg");
                int code = FunJson.optInt(json, "code", -1);

                // For example, {"code":0,"data":{"games":[...]}} yields the parsed list, while
                // {"code":5} yields null without reading data.
                final List<FPGame> games =
                        code == 0 ? FPGame.parseJsonArray(FunJson.optJObject(json, "data").optJSONArray("games")) : null;

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<List<FPGame>>(code, msg).setData(games)));
                }
            }
        };
    }

    /**
     * Works the same way as obtainGamesApiCallback, but reads "roles" from data and yields
     * FPGameRole entries.
     */
    private static FunCallback obtainRolesApiCallback(final ApiCallback<List<FPGameRole>> callback) {
        return new FunCallback() {
            @Override
            public void onFailure(FunHttpException exception) {
                FunLog.e("[FPApiHelper|obtainRolesApiCallback] failure, {0}", exception.httpInfo(), exception);
                final FPResult result = handleFailureResponse(exception);
                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(result));
                }
            }

            @Override
            public void onResponse(FunResponse response) {
                FunLog.i("[FPApiHelper|obtainRolesApiCallback] body:[{0}]", response.bodyString());

                JSONObject json = response.bodyJson();
                String msg = FunJson.optString(json, "msg");
                int code = FunJson.optInt(json, "code", -1);

                final List<FPGameRole> roles =
                        code == 0 ? FPGameRole.parseJsonArray(FunJson.optJObject(json, "data").optJSONArray("roles")) : null;

                if (callback != null) {
                    ThreadUtil.runOnUI(() -> callback.onResult(new FPResult<List<FPGameRole>>(code, msg).setData(roles)));
                }
            }
        };
    }

    /**
     * Fills the base fields using the SDK's configured AppId as the app_id.
     */
    private static void setBaseParams(JSONObject jsonObject) {
        setBaseParams(FPAccountSDK.getInstance().getFpInfo().AppId, jsonObject);
    }

    /**
     * Adds the identity and device fields that every request carries. package_id is added only
     * when pkgChannel is non-empty. country_code is looked up again on each call, and bundle_id
     * needs FunSdk's current activity.
     */
    private static void setBaseParams(String appKey, JSONObject jsonObject) {
        FunJson.put(jsonObject, "app_id", appKey);
        if (!TextUtils.isEmpty(FPAccountSDK.getInstance().getFpInfo().pkgChannel)) {
            FunJson.put(jsonObject, "package_id", FPAccountSDK.getInstance().getFpInfo().pkgChannel);
        }
        FunJson.put(jsonObject, "device_id", FunDevice.getDeviceId());
        FunJson.put(jsonObject, "from", "sdk");
        FunJson.put(jsonObject, "sdk_version", SDK_VERSION);
        FunJson.put(jsonObject, "lang", FPAccountSDK.getInstance().getFpInfo().lang);
        FunJson.put(jsonObject, "device_uuid", FunDevice.getDeviceUUID());
        FunJson.put(jsonObject, "fp_device_id", FunDevice.getFpDeviceId());
        FunJson.put(jsonObject, "device_info", FunDevice.obtainApiDeviceInfo());
        FunJson.put(jsonObject, "bundle_id", FunSdk.getActivity().getPackageName());
        FunJson.put(jsonObject, "os", "android");

        FunJson.put(jsonObject, "minor_verification", FPAccountSDK.getInstance().getFpInfo().getEuChild());
        FunJson.put(jsonObject, "country_code", getCountryCode());
    }

    /**
     * The server's own code and msg are kept only when isParseErr accepts the body; any other
     * failure becomes the fixed code 101000 with the localized network error string. For example,
     * a 403 with body {"code":2001,"msg":"x"} gives 2001 and "x", while a timeout gives 101000.
     */
    public static <T> FPResult<T> handleFailureResponse(final FunHttpException exception) {
        final FPResult result = new FPResult();
        if (isParseErr(exception)) {
            JSONObject json = exception.response().bodyJson();
            result.code = FunJson.optInt(json, "code", -1);
            result.msg = FunJson.optString(json, "msg");
        } else {
            result.code = 101000;
            result.msg = FunResUtil.getString("fp_account_ui__network_err");
        }
        return result;
    }

    // true when the server answered with an error status and a JSON body
    public static boolean isParseErr(FunHttpException exception) {
        // Only statuses 400, 403 and 500 qualify, and the body must start with '{' and end with
        // '}'. A 401 or 502 with a JSON body, a 500 with an HTML page, or a body with leading
        // whitespace all count as network errors.
        int httpCode = exception.httpCode();

        return (400 == httpCode
                || 403 == httpCode
                || 500 == httpCode)
                && exception.bodyString() != null
                && exception.bodyString().startsWith("{")
                && exception.bodyString().endsWith("}");
    }

    /**
     * Receives exactly one FPResult per request, posted to the UI thread. Failure results come
     * from handleFailureResponse and carry no data.
     */
    public static abstract interface ApiCallback<T> {

        void onResult(FPResult<T> result);

    }

}
