// Stand-in for NetEase Yidun's captcha SDK (io.github.yidun:captcha, not served here). validate() shows a
// plain dialog instead of Yidun's puzzle: tapping "Verify" passes (onValidate "true" with a validate token made
// from the captcha id and the moment), "Close" or back closes it (onClose USER_CLOSE). No captcha id: onError 1004.
package com.netease.nis.captcha;

import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Captcha {

    public enum CloseType {
        USER_CLOSE, VERIFY_SUCCESS_CLOSE, TIP_CLOSE
    }

    private static final Captcha sInstance = new Captcha();

    private CaptchaConfiguration mConfig;
    private Dialog mDialog;

    public static Captcha getInstance() {
        return sInstance;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        mConfig = configuration;
        return this;
    }

    public void validate() {
        final CaptchaConfiguration config = mConfig;
        if (config.captchaId == null || config.captchaId.isEmpty()) {
            config.listener.onError(1004, "captchaId is empty");
            return;
        }
        destroy();
        LinearLayout box = new LinearLayout(config.context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(40, 30, 40, 30);
        TextView title = new TextView(config.context);
        title.setText("Yidun captcha " + config.captchaId + " (" + config.langType + ")");
        title.setTextColor(Color.DKGRAY);
        box.addView(title);
        TextView verify = button(config, "Verify", Color.rgb(46, 125, 50));
        box.addView(verify);
        final Dialog dialog = new Dialog(config.context);
        dialog.setContentView(box);
        dialog.setCanceledOnTouchOutside(config.touchOutsideDisappear);
        verify.setOnClickListener(v -> {
            dialog.dismiss();
            config.listener.onValidate("true", validateToken(config.captchaId), "passed");
            config.listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
        });
        if (!config.hideCloseButton) {
            TextView close = button(config, "Close", Color.rgb(198, 40, 40));
            close.setOnClickListener(v -> dialog.cancel());
            box.addView(close);
        }
        dialog.setOnCancelListener(d -> config.listener.onClose(CloseType.USER_CLOSE));
        mDialog = dialog;
        dialog.show();
        config.listener.onReady();
    }

    public void destroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }

    private static TextView button(CaptchaConfiguration config, String text, int color) {
        TextView view = new TextView(config.context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(30, 16, 30, 16);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.topMargin = 16;
        view.setLayoutParams(lp);
        return view;
    }

    private static String validateToken(String captchaId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((captchaId + ":" + System.nanoTime()).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("CN31_");
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
