// Stand-in for NetEase Yidun's captcha SDK (io.github.yidun:captcha, not served here): the captcha's
// configuration, built with the members the game calls.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {

    public enum LangType {
        LANG_EN, LANG_KO, LANG_ZH_TW, LANG_ZH_CN, LANG_JA, LANG_RU, LANG_ID, LANG_TH, LANG_FR, LANG_DE, LANG_IT,
        LANG_ES, LANG_PT, LANG_AR, LANG_VI, LANG_PL, LANG_TR
    }

    final Context context;
    final String captchaId;
    final LangType langType;
    final boolean hideCloseButton;
    final boolean touchOutsideDisappear;
    final CaptchaListener listener;

    private CaptchaConfiguration(Builder builder, Context context) {
        this.context = context;
        captchaId = builder.captchaId;
        langType = builder.langType;
        hideCloseButton = builder.hideCloseButton;
        touchOutsideDisappear = builder.touchOutsideDisappear;
        listener = builder.listener;
    }

    public static class Builder {
        private String captchaId;
        private LangType langType = LangType.LANG_ZH_CN;
        private boolean hideCloseButton;
        private boolean touchOutsideDisappear = true;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder languageType(LangType langType) {
            this.langType = langType;
            return this;
        }

        public Builder hideCloseButton(boolean hide) {
            this.hideCloseButton = hide;
            return this;
        }

        public Builder touchOutsideDisappear(boolean disappear) {
            this.touchOutsideDisappear = disappear;
            return this;
        }

        /** No fallback captcha here: accepted and unused. */
        public Builder useDefaultFallback(boolean use) {
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
