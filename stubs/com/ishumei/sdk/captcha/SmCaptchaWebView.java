// Stand-in for the Shumei captcha SDK (a vendor AAR no registry serves). Instead of Shumei's web captcha it
// shows the option's mode and two buttons: "Verify" passes (onSuccessWithContent with pass true, a request
// id (rid) made from the option and the moment, and the captcha uuid), "Close" closes (onCloseWithContent).
// initWithOption answers SMCAPTCHA_SUCCESS, or 1001 when the organization or app id is missing.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SmCaptchaWebView extends LinearLayout {

    public static final int SMCAPTCHA_SUCCESS = 0;
    /** The option lacks the organization or the app id. */
    public static final int SMCAPTCHA_PARAM_ERROR = 1001;

    public SmCaptchaWebView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
    }

    public int initWithOption(SmOption option, SimpleResultListener listener) {
        if (empty(option.organization) || empty(option.appId)) {
            return SMCAPTCHA_PARAM_ERROR;
        }
        String uuid = empty(option.captchaUuid) ? UUID.randomUUID().toString() : option.captchaUuid;
        TextView title = text(empty(option.tipMessage) ? "Shumei captcha (" + option.mode + ")" : option.tipMessage, Color.DKGRAY, Color.TRANSPARENT);
        addView(title);
        TextView verify = text("Verify", Color.WHITE, Color.rgb(46, 125, 50));
        verify.setOnClickListener(v -> listener.onSuccessWithContent(content(option, uuid, "pass")));
        addView(verify);
        TextView close = text("Close", Color.WHITE, Color.rgb(198, 40, 40));
        close.setOnClickListener(v -> listener.onCloseWithContent(content(option, uuid, "closed")));
        addView(close);
        return SMCAPTCHA_SUCCESS;
    }

    private TextView text(String text, int color, int background) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(color);
        view.setBackgroundColor(background);
        view.setGravity(Gravity.CENTER);
        // three equal rows filling the height the captcha is given
        LayoutParams lp = new LayoutParams(-1, 0, 1f);
        lp.topMargin = 6;
        view.setLayoutParams(lp);
        return view;
    }

    private static JSONObject content(SmOption option, String uuid, String flag) {
        try {
            return new JSONObject().put(flag, true).put("captchaUuid", uuid)
                    .put("rid", rid(option.organization + option.appId + uuid + System.nanoTime()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String rid(String seed) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(seed.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** What the captcha shows and for whom; the hosts and page are Shumei's, unused here. */
    public static class SmOption {
        String organization, appId, mode = "slide", channel, tipMessage, captchaUuid;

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

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setTipMessage(String tipMessage) {
            this.tipMessage = tipMessage;
        }

        public void setCaptchaUuid(String captchaUuid) {
            this.captchaUuid = captchaUuid;
        }

        public void setCdnHost(String cdnHost) {
        }

        public void setHost(String host) {
        }

        public void setCaptchaHtml(String captchaHtml) {
        }

        public void setExtOption(Map<String, Object> extOption) {
        }
    }
}
