// Stand-in for NetEase Yidun's captcha SDK (io.github.yidun:captcha, not served here): the listener the
// captcha answers through.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();

    /** RESULT "true" when passed; VALIDATE is the token the game's server checks. */
    void onValidate(String result, String validate, String message);

    void onClose(Captcha.CloseType closeType);

    void onError(int errorCode, String errorMessage);
}
