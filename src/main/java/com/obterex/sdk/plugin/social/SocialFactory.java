/*
 * Keeps a static registry of social login helpers keyed by their login type and routes auth,
 * logout and view-closing calls to them. init fills the registry by loading one helper class per
 * config key through a static getInstance call. It keeps only helpers whose loginType is in the
 * supported list and whose own init succeeds. auth and logout look the helper up and run it on the
 * UI thread, turning failures into a failed result or a log line. For an unregistered type, auth
 * reports a failure and the other calls do nothing.
 */
package com.obterex.sdk.plugin.social;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunReflect;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SocialFactory {
    private static final Map<Integer, ISocialLogin> SOCIAL_TYPES = new HashMap<>();
    /**
     * %1$s is replaced by a config key, so key "Foo" loads
     * com.obterex.sdk.account.social.impl.FooHelper through its static getInstance.
     */
    private final static String SOCIAL_CLASS_NAME = "com.obterex.sdk.account.social.impl.%1$sHelper";

    public static void auth(int loginType, AuthResultListener authResultListener) {
        // Null here means init registered no helper for this type.
        ISocialLogin socialLogin = getSocialLogin(loginType);
        if (socialLogin != null) {
            FunLog.d("SocialFactory.auth.socialLogin:{0}, {1}", loginType, socialLogin.getClass().getName());
            // The helper runs on the UI thread, and an exception it throws becomes a failed result
            // with an empty JSON object. An unsupported type is instead reported at once on the
            // caller's thread.
            ThreadUtil.runOnUI(() -> {
                try {
                    socialLogin.auth(authResultListener);
                } catch (Exception e) {
                    if (authResultListener != null) {
                        authResultListener.onResult(false, "发生异常", new JSONObject());
                    }
                }
            });
        } else {
            if (authResultListener != null) {
                authResultListener.onResult(false, "不支持此登录方式！", new JSONObject());
            }
        }
    }

    public static void closeAllView() {
        for (ISocialLogin login : SOCIAL_TYPES.values()) {
            login.closeView();
        }
    }

    public static void closeSocialView(int loginType) {
        ISocialLogin login = getSocialLogin(loginType);
        if (login != null) {
            login.closeView();
        }
    }

    public static String getFailedMsg(int loginType) {
        // The resource string is a format pattern whose first argument receives the numeric login
        // type.
        return String.format(
            FunResUtil.getString("fp__account_ui_social_login_fail"),
            loginType
        );
    }

    public synchronized static ISocialLogin getSocialLogin(int loginType) {
        return SOCIAL_TYPES.get(loginType);
    }

    /**
     * Entries are only added or replaced, never removed, so calling init again extends the
     * registry. If two helpers report the same loginType, the one seen last in map iteration order
     * is kept.
     */
    public synchronized static void init(Map<String, JSONObject> socialConfigMap, List<Integer> supportTypeList) {
        if (socialConfigMap == null || supportTypeList == null) {
            return;
        }

        // Built once and attached to every helper's config under "supportTypeList"; JSONObject.put
        // changes the caller's config object in place.
        JSONArray jsonArray = new JSONArray();
        for (int type : supportTypeList) {
            jsonArray.put(type);
        }

        for (Map.Entry<String, JSONObject> entry : socialConfigMap.entrySet()) {
            String socialName = entry.getKey();
            if (!TextUtils.isEmpty(socialName)) {
                ISocialLogin login = (ISocialLogin) FunReflect.callStatic(
                    String.format(SOCIAL_CLASS_NAME, socialName),
                    "getInstance"
                );
                if (login != null && supportTypeList.contains(login.loginType())) {
                    try {
                        login.init(entry.getValue().put("supportTypeList", jsonArray));
                        // A helper is registered only after its init returns, so one whose init
                        // throws is logged and left out.
                        SOCIAL_TYPES.put(login.loginType(), login);
                    } catch (Exception e) {
                        FunLog.w("SocialFactory.add exception: {0} login err", socialName, e);
                    }
                }
            }
        }
    }

    public static void logout(int loginType) {
        final ISocialLogin login = getSocialLogin(loginType);
        if (login != null) {
            ThreadUtil.runOnUI(() -> {
                try {
                    login.logout();
                } catch (Exception e) {
                    FunLog.w("SocialFactory.logout {0} login error", login.loginType(), e);
                }
            });
        }
    }

    /**
     * True only for types that init registered.
     */
    public synchronized static boolean support(int loginType) {
        return SOCIAL_TYPES.containsKey(loginType);
    }
}
