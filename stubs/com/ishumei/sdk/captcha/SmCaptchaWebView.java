// Stand-in for the Shumei captcha SDK's SmCaptchaWebView (a vendor AAR no registry serves). Here it
// is a plain box reading "Tap to verify": a tap passes the check and hands the listener
// {"pass":true,"rid":...} with a fresh request id, as the real captcha does once solved.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SmCaptchaWebView extends TextView {
    public static final int SMCAPTCHA_SUCCESS = 0;
    /** The option lacks the organization or the app id. */
    public static final int SMCAPTCHA_INIT_FAILED = 1001;

    public SmCaptchaWebView(Context context) {
        super(context);
        setText("Tap to verify");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.WHITE);
    }

    public int initWithOption(SmOption option, SimpleResultListener listener) {
        if (TextUtils.isEmpty(option.organization) || TextUtils.isEmpty(option.appId)) {
            return SMCAPTCHA_INIT_FAILED;
        }
        setOnClickListener(v -> {
            JSONObject result = new JSONObject();
            try {
                result.put("pass", true);
                result.put("rid", option.organization + "-" + UUID.randomUUID());
            } catch (JSONException ignore) {
            }
            listener.onSuccessWithContent(result);
        });
        return SMCAPTCHA_SUCCESS;
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private String mode = "slide";

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }
    }
}
