// Stand-in for the Shumei captcha SDK (a vendor AAR no registry serves): the listener the captcha answers
// through; each method does nothing unless overridden.
package com.ishumei.sdk.captcha;

import org.json.JSONObject;

public class SimpleResultListener {

    /** RESULT: {"pass":true,"rid","captchaUuid"}. */
    public void onSuccessWithContent(JSONObject result) {
    }

    public void onErrorWithContent(JSONObject error) {
    }

    /** EVENT: {"rid","captchaUuid","closed":true}. */
    public void onCloseWithContent(JSONObject event) {
    }
}
