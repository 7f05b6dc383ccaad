package com.obterex.sdk.account.impl;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ishumei.sdk.captcha.SimpleResultListener;
import com.ishumei.sdk.captcha.SmCaptchaWebView;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.utils.FPToast;

import org.json.JSONObject;

/**
 * The human check the server asks for with code 110011: the Shumei captcha (organization and app
 * id from FPInfo) over the calling page. Once it passes, its rid goes to the server
 * (behavior_verify), and only when the server accepts it does the listener retry the request.
 */
public class SMCaptchaManager {

    private static SMCaptchaManager instance;

    public static SMCaptchaManager getInstance() {
        if (instance == null) instance = new SMCaptchaManager();
        return instance;
    }

    public void showSmCaptcha(Context context, ViewGroup superView, FunSizeAdapter sizeAdapter, OnSmCaptchaListener listener) {
        FPInfo info = FPAccountSDK.getInstance().getFpInfo();
        SmCaptchaWebView.SmOption option = new SmCaptchaWebView.SmOption();
        option.setOrganization(info.SmVOrganization);
        option.setAppId(info.SmVAppid);

        // A dimmed layer over the page holds the captcha, so the page can't be used meanwhile.
        FrameLayout layer = new FrameLayout(context);
        layer.setBackgroundColor(0x96000000);
        layer.setClickable(true);
        SmCaptchaWebView captchaView = new SmCaptchaWebView(context);
        int ret = captchaView.initWithOption(option, new SimpleResultListener() {
            @Override
            public void onSuccessWithContent(JSONObject result) {
                if (!result.optBoolean("pass")) {
                    return;
                }
                superView.removeView(layer);
                FPAccountAPI.verifySmCaptcha(result.optString("rid"), verify -> {
                    if (verify.code == 0) {
                        listener.onSuccess();
                    } else {
                        FPToast.show(verify.msg, false);
                    }
                });
            }

            @Override
            public void onCloseWithContent(JSONObject event) {
                superView.removeView(layer);
            }
        });
        if (ret != SmCaptchaWebView.SMCAPTCHA_SUCCESS) {
            FunLog.w("[SMCaptchaManager|showSmCaptcha] init fail, code: {0}", ret);
            return;
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(sizeAdapter.realSize(600), sizeAdapter.realSize(400));
        lp.gravity = android.view.Gravity.CENTER;
        layer.addView(captchaView, lp);
        superView.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public interface OnSmCaptchaListener {
        void onSuccess();
    }
}
