/*
 * Wraps FPAccountSDK for a host that exchanges JSON strings. initFPAccount stores a single
 * KGUserCenterCallback, routes FunSdk BI events to it and initialises the account SDK from a JSON
 * config. Each account operation then calls FPAccountSDK, turns the FPUser result or a failure
 * into one JSON shape through fpUserToJsonOb, and hands it to the matching callback method.
 * initFPAccount has to run first, because every result path goes through the stored callback and
 * does nothing while that callback is null.
 */
package com.lorlabex.obterex.usercenter;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;

import kg.sdk.obterex_user_center.Version;

import org.json.JSONObject;

public class KGUserCenterHelper {
    public static final String TAG = "sdk-log-KGUserCenterHelper";

    private KGUserCenterCallback callback;

    /**
     * volatile together with the double check in get() ensures that a thread skipping the lock
     * still sees a fully built instance.
     */
    private static volatile KGUserCenterHelper INSTANCE;
    private                 KGUserCenterHelper() {
        Version.print();
    }

    public static KGUserCenterHelper get() {
        if (INSTANCE == null) {
            synchronized (KGUserCenterHelper.class) {
                if (INSTANCE == null) {
                    INSTANCE = new KGUserCenterHelper();
                }
            }
        }

        return INSTANCE;
    }

    public void initFPAccount(String sdkInfoOb, KGUserCenterCallback callback) {
        try {
            // Stored before anything that can throw, so the callback stays set even when the
            // config cannot be parsed and the catch below only logs.
            this.callback = callback;
            handleUserCenterBi();
            JSONObject sdkInfo = JsonUtil.buildJSONObject(sdkInfoOb);

            FPInfo info = new FPInfo();
            // optString yields an empty string for a missing key, so absent settings reach FPInfo
            // as empty values rather than null; getBytes uses the platform default charset.
            info.ApiIV = sdkInfo.optString("apiIV").getBytes();
            info.AppId = sdkInfo.optString("appId");
            info.ApiKey = sdkInfo.optString("apiKey");
            info.AppSecret = sdkInfo.optString("appSecret");
            info.ServerUrl = sdkInfo.optString("baseUrl");
            info.lang = sdkInfo.optString("lang");
            info.SmVAppid = sdkInfo.optString("smVAppId");
            info.SmVOrganization = sdkInfo.optString("smVOrganization");
            // A missing minorVerification keeps whatever value FPInfo already holds.
            info.setEuChild(sdkInfo.optInt("minorVerification", info.getEuChild()));
            // Only 1 selects CN; a missing key reads as 0, so it and any other number select
            // GLOBAL.
            if (sdkInfo.optInt("gameArea", 0) == 1) {
                info.gameArea = FPAccountAreaEnum.CN;
            } else {
                info.gameArea = FPAccountAreaEnum.GLOBAL;
            }
            info.pkgChannel = sdkInfo.optString("pkgChannel");
            FPAccountSDK.getInstance().init(info);

        } catch (Throwable t) {
            KGLog.e(TAG, "initFPAccount|error--", t);
        }
    }

    public void auth() {
        FPAccountSDK.getInstance().login(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                KGUserCenterHelper.this.authResultCallback(fpUserToJsonOb(fpUser));
            }

            @Override
            public void onFail(int code) {
                KGLog.w_F(TAG, "[auth.onFail] code: {0}", code);
                // The failure code is logged but not forwarded, so the host only sees errorCode
                // -1.
                KGUserCenterHelper.this.authResultCallback(fpUserToJsonOb(null));
            }
        });
    }

    public void bind(String nickname, String photo) {
        FPRole role = new FPRole();
        role.nickName = nickname;
        role.avatar = photo;
        FPAccountSDK.getInstance().bind(role, new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                KGUserCenterHelper.this.bindAccountCallback(fpUserToJsonOb(fpUser));
            }

            @Override
            public void onFail(int code) {
                KGUserCenterHelper.this.bindAccountCallback(fpUserToJsonOb(null));
            }
        });
    }

    public void switchAccount() {
        FPAccountSDK.getInstance().switchAccount(new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                KGUserCenterHelper.this.switchAccountCallback(fpUserToJsonOb(fpUser));
            }

            @Override
            public void onFail(int code) {
                KGUserCenterHelper.this.switchAccountCallback(fpUserToJsonOb(null));
            }
        });
    }

    public void verifyCurrentAccount(String gameUid) {
        // A gameUid that is not a decimal long makes Long.parseLong throw here, before the SDK is
        // called, and this method does not catch it.
        FPAccountSDK.getInstance().verifyCurrentAccount(Long.parseLong(gameUid), new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                KGUserCenterHelper.this.verifyCurrentAccountCallback(fpUserToJsonOb(fpUser));
            }

            @Override
            public void onFail(int code) {
                KGLog.w(TAG, "KGUserCenterHelper.verifyCurrentAccount.fail: " + code);
                KGUserCenterHelper.this.verifyCurrentAccountCallback(fpUserToJsonOb(null));
            }
        });
    }

    public void verifyAccount(String openId) {
        FPAccountSDK.getInstance().verifyAccount(Long.parseLong(openId), new FPAccountVerifyCallback() {
            @Override
            public void onSuccess(FPUser fpUser) {
                KGUserCenterHelper.this.verifyAccountCallback(fpUserToJsonOb(fpUser));
            }

            @Override
            public void onFail(int code) {
                KGUserCenterHelper.this.verifyAccountCallback(fpUserToJsonOb(null));
            }
        });
    }

    public void openUserCenter(String openId, String areaId) {
        try {
            // Unlike the verify methods, parse errors on either id are caught and logged here, so
            // nothing reaches the caller.
            FPAccountSDK.getInstance().openUserCenter(Long.parseLong(openId), Long.parseLong(areaId));
        } catch (Throwable t) {
            KGLog.e(TAG, "openUserCenter error", t);
        }
    }

    public void cleanAllAccountUI() {
        KGWindowManager.cleanAllNativeWindow();
    }

    public String findCurrentSessionKey() {
        return FPAccountSDK.getInstance().findCurrentSessionKey();
    }

    private void handleUserCenterBi() {
        FunSdk.setBiInterface(new BIInterface() {
            @Override
            public void onBiCallback(String eventName, String eventParams) {
                // BI events share the onInitResult channel and are marked by type "bi". For
                // example, eventName "login_show" with eventParams {"step":1} is sent as
                // {"type":"bi","data":{"eventName":"login_show","detail":{"step":1}}}.
                JSONObject obj = new JSONObject();
                JsonUtil.put(obj, "type", "bi");
                JSONObject detail = new JSONObject();
                JsonUtil.put(detail, "eventName", eventName);
                JsonUtil.put(detail, "detail", JsonUtil.buildJSONObject(eventParams));
                JsonUtil.put(obj, "data", detail);
                KGUserCenterHelper.this.initAccountCallback(obj.toString());
            }
        });
    }

    /**
     * 账号初始化
     */
    private void initAccountCallback(String message) {
        // Like the other result forwarders below, this drops the message when no callback has been
        // stored.
        if (this.callback != null) {
            this.callback.onInitResult(message);
        }
    }

    /**
     * 授权回调
     */
    private void authResultCallback(String message) {
        if (this.callback != null) {
            this.callback.onAuthResult(message);
        }
    }

    private void verifyCurrentAccountCallback(String message) {
        if (this.callback != null) {
            this.callback.onVerifyCurrentAccountResult(message);
        }
    }

    private void verifyAccountCallback(String message) {
        if (this.callback != null) {
            this.callback.onVerifyResult(message);
        }
    }

    private void bindAccountCallback(String message) {
        if (this.callback != null) {
            this.callback.onBindResult(message);
        }
    }

    private void switchAccountCallback(String message) {
        if (this.callback != null) {
            this.callback.onSwitchResult(message);
        }
    }

    private String fpUserToJsonOb(FPUser fpUser) {

        JSONObject user = new JSONObject();
        // A null user stands for any failure and gives {"errorCode":-1,"errorMessage":"fail"} with
        // no account fields.
        if (fpUser == null) {
            JsonUtil.put(user, "errorCode", -1);
            JsonUtil.put(user, "errorMessage", "fail");
            return user.toString();
        }

        JsonUtil.put(user, "errorCode", 0);
        JsonUtil.put(user, "errorMessage", "success");
        JsonUtil.put(user, "socialToken", fpUser.sessionKey);
        JsonUtil.put(user, "socialId", fpUser.fpUid);
        JsonUtil.put(user, "socialName", fpUser.userDisplayName);
        // socialEmail is always sent as an empty string; the success JSON carries errorCode 0 and
        // the session key, uid and display name from the FPUser.
        JsonUtil.put(user, "socialEmail", "");
        return user.toString();
    }
}
