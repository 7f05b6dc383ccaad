/*
 * Groups the login UI's fixed values: the login types with their codes, icons and label keys,
 * colour strings, the design sizes used for scaling, and image paths handed to ImgLoader.
 */
package com.obterex.sdk.account.login.base;

public class Constant {

    public static final String FP_LOGIN_GROUP = "fp_login_group";

    /**
     * Each type carries a numeric code that UIManager compares with the type passed to
     * handleLogin; the account and wechat codes, 114 and 11, match the literal values UIManager
     * switches on for quick-login results.
     */
    public enum LoginType{
        KEY_LOGIN_TYPE_PHONE(101, image.IMG_LOGIN_TYPE_PHONE, "fp__dw_account_ui__account_phone", "fp__dw_account_ui__unbind"),
        KEY_LOGIN_TYPE_EMAIL(102, image.IMG_LOGIN_TYPE_EMAIL, "fp__dw_account_ui__account_email", "fp__dw_account_ui__unbind"),
        KEY_LOGIN_TYPE_ACCOUNT(114, image.IMG_LOGIN_TYPE_PWD, "Account", "fp__dw_account_ui__unbind"),
        KEY_LOGIN_TYPE_WECHAT(11, image.IMG_LOGIN_TYPE_WECHAT, "wechat", ""),
        KEY_LOGIN_QUICK_LOGIN(10086, "", "Quick", "");

        public final int code;
        public final String subtitle;
        public final String title;
        public final String icon;

        /**
         * Arguments run code, icon, title, subtitle, so the second value in each constant is the
         * image path and the last is the subtitle key.
         */
        LoginType(int code, String icon, String title, String subtitle) {
            this.code = code;
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
        }

        /**
         * Linear search over all constants; an unknown code returns null, so getByCode(114) yields
         * KEY_LOGIN_TYPE_ACCOUNT while getByCode(5) yields null.
         */
        public static LoginType getByCode(int code) {
            for (LoginType type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return null;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Colour strings in the form Color.parseColor accepts; ButtonView parses COLOR_BUTTON_FALSE to
     * compare colours, so these values must stay parseable.
     */
    public static class color {

        public final static String COLOR_WHITE = "#FFFFFFFF";

        public static final String COLOR_TITLE = "#FF001111";

        public static final String COLOR_LINE = "#FFE1E1E1";

        public static final String COLOR_TRANSLUCENT = "#7D000000";

        public static final String COLOR_TEXT_TOAST = "#FF303030";

        public static final String COLOR_HINT = "#FF999999";

        public static final String COLOR_CLICK_TEXT = "#FF668ECE";

        public static final String COLOR_OR_TEXT = "#FFC3C3C5";

        public static final String COLOR_BUTTON_FALSE = "#FFFFAD80";

        public static final String COLOR_ORANGE = "#FFFE6917";
    }

    /**
     * Design sizes in abstract units; landscape is portrait with width and height swapped, and
     * EmptyGroup picks one by orientation while BaseView always uses landscape.
     */
    public static class pageSize {

        public static final int PORTRAIT_WIDTH = 750;

        public static final int PORTRAIT_HEIGH = 1332;

        public static final int LANDSCAPE_WIDTH = 1332;

        public static final int LANDSCAPE_HEIGH = 750;
    }

    public static class image {

        /**
         * Prefix joined to every image path below, each of which lies under fp_res/.
         */
        private static final String IMAGE_HEADER = "android_asset://";

        public final static String IMG_BUTTON = IMAGE_HEADER + "fp_res/fp__button.png";

        public final static String IMG_LOADING = IMAGE_HEADER + "fp_res/fp__loading.png";

        public final static String IMG_BUTTON_FALSE = IMAGE_HEADER + "fp_res/fp__button_false.png";

        public final static String IMG_BACK = IMAGE_HEADER + "fp_res/fp__back.png";

        public final static String IMG_DOWN = IMAGE_HEADER + "fp_res/fp__down.png";


        public final static String IMG_CHECKED_TRUE = IMAGE_HEADER + "fp_res/fp__checked_true.png";

        public final static String IMG_CHECKED_FALSE = IMAGE_HEADER + "fp_res/fp__checked_false.png";

        public final static String IMG_BAR_CLOSE = IMAGE_HEADER + "fp_res/fp__toolbar_close.png";

        public final static String IMG_ARROW_RIGHT = IMAGE_HEADER + "fp_res/fp__arrow_right.png";

        public final static String IMG_LOGIN_TYPE_PHONE = IMAGE_HEADER + "fp_res/fp__login_type_phone.png";

        public final static String IMG_LOGIN_TYPE_EMAIL = IMAGE_HEADER + "fp_res/fp__login_type_email.png";

        public final static String IMG_LOGIN_TYPE_FACEBOOK = IMAGE_HEADER + "fp_res/fp__login_type_facebook.png";

        public final static String IMG_LOGIN_TYPE_PWD = IMAGE_HEADER + "fp_res/fp__login_type_pwd.png";

        public final static String IMG_LOGIN_TYPE_WECHAT = IMAGE_HEADER + "fp_res/fp__login_type_wx.png";
    }
}
