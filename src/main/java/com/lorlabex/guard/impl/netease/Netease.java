/*
 * Shows a Netease captcha dialog from a JSON parameter object and turns its outcome into the
 * guard's common result JSON. The public showCaptcha reads the parameters on the calling thread,
 * then moves to the UI thread, where the private overload builds a configuration with a listener
 * and starts validation on the shared Captcha instance. A passed check reports code 0 along with
 * the validate token. A failed check, or a library error mapped onto the KGGuard error codes,
 * reports "verification_error".
 */
package com.lorlabex.guard.impl.netease;

import com.lorlabex.guard.KGGuard;
import com.lorlabex.guard.OnGuardCallback;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import org.json.JSONObject;

public class Netease {

    /**
     * Parameters are read before the thread switch so the lambda captures plain values; the
     * defaults are an empty captchaId, a hidden close button and English.
     */
    public static void showCaptcha(JSONObject jsonObject, OnGuardCallback callback) {

        String captchaId = JsonUtil.optStr(jsonObject, "captchaId", "");
        boolean isHideClose = JsonUtil.optBool(jsonObject, "isHideCloseButton", true);
        String lang = JsonUtil.optStr(jsonObject, "lang", "en");

        ThreadUtil.runOnUI(() -> showCaptcha(captchaId, isHideClose, lang, callback));
    }

    /**
     * Lowercases the tag and turns '_' into '-', so "zh_TW" becomes "zh-tw" and maps to
     * LANG_ZH_TW. Region tags are not trimmed, so "pt-BR" becomes "pt-br", matches nothing and
     * falls back to LANG_EN, the same as null or an unknown code.
     */
    private static CaptchaConfiguration.LangType mapToLangType(String lang){
        switch((lang != null) ? lang.toLowerCase().replace("_", "-"): ""){
            case "en":      return CaptchaConfiguration.LangType.LANG_EN;
            case "ko":      return CaptchaConfiguration.LangType.LANG_KO;
            case "zh-tw":   return CaptchaConfiguration.LangType.LANG_ZH_TW;
            case "zh-cn":   return CaptchaConfiguration.LangType.LANG_ZH_CN;
            case "ja":      return CaptchaConfiguration.LangType.LANG_JA;
            case "ru":      return CaptchaConfiguration.LangType.LANG_RU;
            case "id":      return CaptchaConfiguration.LangType.LANG_ID;
            case "th":      return CaptchaConfiguration.LangType.LANG_TH;
            case "fr":      return CaptchaConfiguration.LangType.LANG_FR;
            case "de":      return CaptchaConfiguration.LangType.LANG_DE;
            case "it":      return CaptchaConfiguration.LangType.LANG_IT;
            case "es":      return CaptchaConfiguration.LangType.LANG_ES;
            case "pt":      return CaptchaConfiguration.LangType.LANG_PT;
            case "ar":      return CaptchaConfiguration.LangType.LANG_AR;
            case "vi":      return CaptchaConfiguration.LangType.LANG_VI;
            case "pl":      return CaptchaConfiguration.LangType.LANG_PL;
            case "tr":      return CaptchaConfiguration.LangType.LANG_TR;
            default:        return CaptchaConfiguration.LangType.LANG_EN;
        }
    }

    private static void showCaptcha(String captchaId, boolean isHideClose, String lang, OnGuardCallback callback) {

        // Taps outside the dialog do not dismiss it, and the library's default fallback is turned
        // off, so the only outcomes reported are the listener's validate and error events; the
        // dialog is built against the activity from KGTools.
        CaptchaConfiguration configuration = new CaptchaConfiguration.
                Builder().
                captchaId(captchaId).
                languageType(mapToLangType(lang)).
                hideCloseButton(isHideClose).
                touchOutsideDisappear(false).
                useDefaultFallback(false).
                listener(new CaptchaListener() {
                    @Override
                    public void onReady() {
                        KGLog.i(KGGuard.TAG, "[KGGuard|showVerificationCode]==> onReady");
                    }

                    @Override
                    public void onValidate(String result, String validate, String message) {
                        KGLog.i_F(KGGuard.TAG, "[KGGuard|showVerificationCode|onValidate]==> result:{0}, validate:{1}, msg:{2}", result, validate, message);
                        // Without a callback the result is only logged and no JSON is built.
                        if (callback == null)
                            return;

                        JSONObject ret = new JSONObject();

                        // The library's result arrives as a string, so only "true" in any case
                        // counts as a pass; only a pass carries the "validate" token, and a
                        // failure is reported as ERROR_VALIDATE.
                        if ("true".equalsIgnoreCase(result)) {
                            JsonUtil.put(ret, "code", 0);
                            JsonUtil.put(ret, "message", message);
                            JsonUtil.put(ret, "validate", validate);
                            JsonUtil.put(ret, "type", "verification_success");
                        } else {
                            JsonUtil.put(ret, "code", KGGuard.ERROR_VALIDATE);
                            JsonUtil.put(ret, "message", message);
                            JsonUtil.put(ret, "type", "verification_error");
                        }
                        callback.onCallback(ret);
                    }

                    @Override
                    public void onClose(Captcha.CloseType closeType) {
                        // Closing only logs, so a user who dismisses the dialog without solving it
                        // produces no callback.
                        KGLog.i(KGGuard.TAG, "[KGGuard|showVerificationCode|onClose]==> closeType: ", closeType);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        KGLog.e_F(KGGuard.TAG, "[KGGuard|showVerificationCode|onError]==> code: {0}, msg: {1}", errorCode, errorMessage);
                        if (callback != null) {
                            int code;
                            // Translates library error codes into KGGuard codes, for example 501
                            // to ERROR_REQUEST_GET (1004) and any unlisted code to ERROR_UNKNOWN
                            // (1000).
                            switch (errorCode) {
                                case 2001: // 没网
                                    code = KGGuard.ERROR_NO_NETWORK;
                                    break;
                                case 502:
                                case 503:
                                    code = KGGuard.ERROR_TIMEOUT;
                                    break;
                                case 1004: // 初始化失败
                                    code = KGGuard.ERROR_INIT_FAILED;
                                    break;
                                case 501:
                                    code = KGGuard.ERROR_REQUEST_GET;
                                    break;
                                default: // 未知错误
                                    code = KGGuard.ERROR_UNKNOWN;
                                    break;
                            }
                            JSONObject ret = new JSONObject();
                            JsonUtil.put(ret, "code", code);
                            JsonUtil.put(ret, "message", errorMessage);
                            JsonUtil.put(ret, "type", "verification_error");

                            callback.onCallback(ret);
                        }
                    }})
                .build(KGTools.getActivity());

        // The singleton Captcha is re-initialised with this configuration on each call, so the
        // latest call's listener and language are the ones that apply.
        Captcha.getInstance().init(configuration).validate();
    }
}
