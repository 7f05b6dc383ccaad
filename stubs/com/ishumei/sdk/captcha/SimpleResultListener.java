// Stand-in for the Shumei captcha SDK's result listener (see SmCaptchaWebView): each event is a
// no-op until overridden.
package com.ishumei.sdk.captcha;

import org.json.JSONObject;

public class SimpleResultListener {
    public void onSuccessWithContent(JSONObject result) {
    }

    public void onErrorWithContent(JSONObject error) {
    }

    public void onCloseWithContent(JSONObject event) {
    }
}
