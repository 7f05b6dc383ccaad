/*
 * Wraps the ShuMei anti-fraud and captcha SDKs and a device-fingerprint SDK behind static calls
 * that each report back to an OnGuardCallback. Each result is a JSON object with code, message,
 * type and, on success, data: code 0 means success and 1006 means a thrown or reported error.
 * showCaptcha turns an args JSON into an SmOption, sizes the captcha from the screen and hands it
 * to CaptchaView. track calls SmAntiFraud.track by reflection, but only while hasSmTrack is true.
 */
package com.lorlabex.guard.impl.shumei;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.milavia.sdk.base.FunSdk;
import com.obterex.device.fingerprint.DeviceFingerCallback;
import com.obterex.device.fingerprint.FPDeviceFinger;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.ishumei.smantifraud.SmAntiFraud;
import com.lorlabex.guard.OnGuardCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShuMei {
    /**
     * Gates track: it starts false, so track only logs and returns until some caller sets it true,
     * and track clears it again after any failure.
     */
    public static boolean hasSmTrack;

    /**
     * Takes the screen height in landscape and the width otherwise, then returns three quarters of
     * it, so the captcha is scaled to the screen's horizontal extent in either orientation.
     */
    private static int calCaptchaWidth() {
        Activity activity = KGTools.getActivity();
        int width;
        try { // 获取手机横竖屏尺寸
            width = UIUtil.isHorScreen(activity) ? UIUtil.Screen.height() : UIUtil.Screen.width();
        } catch (Throwable t) {
            KGLog.w("[sdk-log-guard]", "[ShuMei|calCaptchaWidth] get screen size failed", t);
            // Fallback when UIUtil.Screen throws: the same orientation choice, using
            // UIUtil.scHeight and scWidth instead.
            width = (UIUtil.isHorScreen(activity) ? UIUtil.scHeight() : UIUtil.scWidth());
        }
        // Float division, then truncation: 1080 gives 3240 / 4f = 810, and 1081 gives 810.75,
        // which becomes 810.
        return (int) (width * 3 / 4f);
    }

    public static void fpDeviceFinger(String appId, OnGuardCallback callback) {
        try {
            // FunSdk gets the current activity before the fingerprint SDK starts; if either call
            // throws, the catch below reports it in the same 1006 shape as an SDK error.
            FunSdk.setActivity(KGTools.getActivity());
            // The listener can call back more than once: onDeviceId and onDeviceToken each send
            // their own result, and the token uses type sm_device_id, the same type getSmDeviceId
            // uses.
            FPDeviceFinger.initDeviceFinger(appId, new DeviceFingerCallback() {
                @Override
                public void onDeviceId(String BIO) {
                    KGLog.d("[sdk-log-guard]", "ShuMei.fpDeviceFinger.onDeviceId: " + BIO);
                    JSONObject rObj = new JSONObject();
                    JsonUtil.put(rObj, "code", 0);
                    JsonUtil.put(rObj, "message", "ok");
                    JsonUtil.put(rObj, "data", BIO);
                    JsonUtil.put(rObj, "type", "fp_deviceId");
                    callback.onCallback(rObj);
                }

                @Override
                public void onDeviceToken(String token) {
                    KGLog.d("[sdk-log-guard]", "ShuMei.fpDeviceFinger.onDeviceToken: " + token);
                    JSONObject rObj = new JSONObject();
                    JsonUtil.put(rObj, "code", 0);
                    JsonUtil.put(rObj, "message", "ok");
                    JsonUtil.put(rObj, "data", token);
                    JsonUtil.put(rObj, "type", "sm_device_id");
                    callback.onCallback(rObj);
                }

                @Override
                public void onError(String errorMsg) {
                    KGLog.d("[sdk-log-guard]", "ShuMei.fpDeviceFinger onError:" + errorMsg);
                    JSONObject rObj = new JSONObject();
                    // The error result keeps the fp_deviceId type but has no data key.
                    JsonUtil.put(rObj, "code", 1006);
                    JsonUtil.put(rObj, "message", errorMsg);
                    JsonUtil.put(rObj, "type", "fp_deviceId");
                    callback.onCallback(rObj);
                }
            });
        } catch (Throwable t) {
            Log.w("[sdk-log-guard]", "ShuMei.fpDeviceFinger.catch fail", t);
            JSONObject rObj = new JSONObject();
            JsonUtil.put(rObj, "code", 1006);
            JsonUtil.put(rObj, "message", t.getMessage());
            JsonUtil.put(rObj, "type", "fp_deviceId");
            callback.onCallback(rObj);
        }
    }

    public static void getSmDeviceId(final OnGuardCallback callback) {
        try {
            SmAntiFraud.getDeviceId(deviceId -> {
            JSONObject rObj = new JSONObject();
                JsonUtil.put(rObj, "code", 0);
                JsonUtil.put(rObj, "message", "ok");
                JsonUtil.put(rObj, "data", deviceId);
                JsonUtil.put(rObj, "type", "sm_device_id");

                callback.onCallback(rObj);
            });
        } catch (Throwable t) {
            // A synchronous failure reports code 1006 with the exception message, under the same
            // sm_device_id type as a success.
            Log.w("[sdk-log-guard]", "[ShuMei|getSmDeviceId] getSmDeviceId failed", t);
            JSONObject rObj = new JSONObject();
            JsonUtil.put(rObj, "code", 1006);
            JsonUtil.put(rObj, "message", t.getMessage());
            JsonUtil.put(rObj, "type", "sm_device_id");

            callback.onCallback(rObj);
        }
    }

    /**
     * Underscores become hyphens and the code is lower-cased before mapping, so "zh_CN" gives
     * "zh-cn" and "ID" gives "ina"; an empty string passes through as empty.
     */
    private static String mapToLang(String GCLang) {
        // 转换为数美验证码使用的语言代码，其余直接用原值
        String lang = GCLang.replace("_", "-").toLowerCase();
        switch (lang) {
            case "id": return "ina";
            case "th": return "tha";
            case "vi": return "vn";
            case "ja": return "jp";
            case "ko": return "kr";
            default: return lang;
        }
    }

    /**
     * Matching is exact and case-sensitive, and any other value, including the empty default,
     * falls back to slide.
     */
    private static String mapToMode(String GCMode) {
        switch (GCMode) {
            case "MODE_SPATIAL_SELECT": return "spatial_select";
            case "MODE_ICON_SELECT": return "icon_select";
            case "MODE_SELECT": return "select";
            case "MODE_SEQ_SELECT": return "seq_select";
            default: return "slide";
        }
    }

    public static void showCaptcha(JSONObject args, OnGuardCallback callback) {
        String organization = JsonUtil.optStr(args, "smOrganization");
        String appId = JsonUtil.optStr(args, "smAppId");
        String captchaId = JsonUtil.optStr(args, "captchaId");
        String pkgChannel = JsonUtil.optStr(args, "pkgChannel");
        String tipMsg = JsonUtil.optStr(args, "tipMessage");
        String mode = JsonUtil.optStr(args, "mode", "");
        String lang = JsonUtil.optStr(args, "lang", "");
        String host = JsonUtil.optStr(args, "host");
        String cdnHost = JsonUtil.optStr(args, "cdnHost");
        String captchaHtml = JsonUtil.optStr(args, "captchaHtml");
        String style = JsonUtil.optStr(args, "style");
        boolean hasTitle = false;

        SmCaptchaWebView.SmOption option = new SmCaptchaWebView.SmOption();
        // 公司标识
        option.setOrganization(organization);
        // 分配的 APPID
        option.setAppId(appId);
        // 验证模式：点击或滑动
        option.setMode(mapToMode(mode));
        // 渠道信息
        option.setChannel(StrUtil.fixEmpty(pkgChannel, "Android"));
        // 验证话术
        if (!TextUtils.isEmpty(tipMsg)) {
            option.setTipMessage(tipMsg);
        }
        // 验证码 id
        if (!TextUtils.isEmpty(captchaId)) {
            option.setCaptchaUuid(captchaId);
        }
        if (!TextUtils.isEmpty(cdnHost)) {
            option.setCdnHost(cdnHost);
        }
        if (!TextUtils.isEmpty(host)) {
            option.setHost(host);
        }
        if (!TextUtils.isEmpty(captchaHtml)) {
            option.setCaptchaHtml(captchaHtml);
        }
        // 扩展参数
        Map<String, Object> extOption = new HashMap<>();
        // 指定国际化语言
        extOption.put("lang", mapToLang(lang));
        // 设置自定义样式
        if (!TextUtils.isEmpty(style)) {
            // The style is forwarded only when it parses to a non-empty object containing
            // withTitle; a style without withTitle is dropped, and hasTitle stays false.
            JSONObject styleCfg = JsonUtil.buildJSONObject(style);
            if (styleCfg.length() > 0) {
                if (styleCfg.has("withTitle")) {
                    hasTitle = JsonUtil.optBool(styleCfg, "withTitle");
                    extOption.put("style", styleCfg);
                }
            }
        }
        option.setExtOption(extOption);

        int width = calCaptchaWidth();
        // The height is five sixths of the width for slide mode with a title and two thirds
        // otherwise: a width of 810 gives 675 or 540.
        int height = (int) ("slide".equals(mapToMode(mode)) && hasTitle ? width * 5 / 6f : width * 2 / 3f);

        // The original args and callback go along with the option and size.
        CaptchaView.show(option, width, height, args, callback);
    }

    public static void track(JSONObject argsJSON) {
        if (!hasSmTrack) {
            KGLog.w("[sdk-log-guard]", "[ShuMei|track] smTrack method not find");
            return;
        }

        try {
            String eventId = JsonUtil.optStr(argsJSON, "eventId", "");
            String viewId = JsonUtil.optStr(argsJSON, "viewId", "");
            // The lookup runs on every call; invoke uses a null receiver because track is static,
            // and passes a null MotionEvent.
            Class<?> clz = Class.forName("com.ishumei.smantifraud.SmAntiFraud");
            Method method = clz.getMethod("track", String.class, String.class, MotionEvent.class);
            method.invoke(null, eventId, viewId, null);
        } catch (Throwable t) {
            // Any failure, whether the class is missing, the method is missing or track itself
            // throws, clears hasSmTrack, so later calls return early.
            try {
                hasSmTrack = false;
                KGLog.w("[sdk-log-guard]", "[ShuMei|track] smTrack method not find", t);
            } catch (Throwable e) {
                KGLog.w("[sdk-log-guard]", "[ShuMei|track] smTrack failed", e);
            }
        }
    }
}
