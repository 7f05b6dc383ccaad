/*
 * Switches the app's UI language from a short language code and keeps the resulting locale and
 * localized context in static fields for later reads. init posts work to the UI thread, maps the
 * code to a Locale, sets the activity's layout direction, compares with the current configuration
 * and, if the locale differs, stores a reconfigured context through saveContent. getLocale and
 * getLocaleLang read that stored locale, falling back to the device default before any switch.
 */
package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.view.View;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.Locale;

/**
 * 用于多语言切换
 */
public class  FunLanguageUtils {
    /**
     * Written only by saveContent, so it stays null until init has applied a switch.
     */
    private static Locale locale;
    private static Context context;
    private static boolean isLTR = true;
    private static Boolean isGlobal = false;

    public static Context getContext() {
        return context;
    }

    public static Locale getLocale() {
        if (locale == null){
            return Locale.getDefault();
        }
        return locale;
    }
    /**
     * Matching is case-insensitive, e.g. "ZH-TW" becomes "zh-tw" and then TRADITIONAL_CHINESE;
     * "id" maps to Java's legacy Indonesian code "in", and an unlisted code such as "pt" becomes a
     * Locale with an empty country.
     */
    private static Locale getLocaleByLangCode(String language) {
        if (language == null) {
            return Locale.getDefault();
        }
        Locale locale;
        switch (toLowerCase(language)) {
            case "en":
                locale= Locale.ENGLISH;
                break;
            case "zh":
            case "zh-cn":
            case "zh_cn":
                locale= Locale.SIMPLIFIED_CHINESE;
                break;
            case "zh_tw":
            case "zh-tw":
                locale= Locale.TRADITIONAL_CHINESE;
                break;
            case "ja":
                locale= Locale.JAPANESE;
                break;
            case "fr":
                locale= Locale.FRENCH;
                break;
            case "de":
                locale= Locale.GERMAN;
                break;
            case "it":
                locale= Locale.ITALIAN;
                break;
            case "ko":
                locale= Locale.KOREAN;
                break;
            case "es":
                locale= new Locale("es");
                break;
            case "ms":
            case "my":
                locale= new Locale("ms");
                break;
            case "id":
                locale= new Locale("in");
                break;
            default://自动选择
                try {
                    locale = new Locale(language);
                } catch (Exception e) {
                    locale = Locale.getDefault();
                }
        }
        return locale;
    }
    /**
     * Reverses the mapping above: a zh locale gives "zh-cn" only with country CN, otherwise
     * "zh-tw", and "in" is returned as "id", so init("id") reads back as "id".
     */
    public static String getLocaleLang() {
        Locale locale = getLocale();
        if (locale != null) {
            String lan = locale.getLanguage();
            String country = locale.getCountry();
            if (lan.contains("zh")){
                if (country.equals("CN")){
                    lan = "zh-cn";
                }else{
                    lan = "zh-tw";
                }
            }
            if ("in".equals(lan)) return "id";
            return lan;
        }
        return "";
    }
    /**
     * Lowercasing with Locale.ENGLISH keeps the result independent of the current default locale.
     */
    private static String toLowerCase(String s) {
        return TextUtils.isEmpty(s)?s:s.toLowerCase(Locale.ENGLISH);
    }
    public static void  init(final Activity activity, final String language){
        if (TextUtils.isEmpty(language)) {
            return;
        }
        // The work runs later on the UI thread, so the new locale may not be readable as soon as
        // init returns.
        ThreadUtil.runOnUI(()->{
            Context baseContext = activity;
            final Locale changeToLocale = getLocaleByLangCode(language);
            /*添加对布局RTL的支持*/
            if (changeToLocale == null) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Exact, case-sensitive match on the raw code, so only "ar" selects RTL.
                if ("ar".equals(language)) {//阿拉伯
                    isLTR = false;
                    activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    isLTR = true;
                    activity.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
            }
            //拿到全局Context和它的Configuration
            if (getContext() != null) {
                // After the first switch, comparisons start from the previously stored context
                // rather than the activity.
                baseContext = getContext();
            }
            Configuration configuration = baseContext.getResources().getConfiguration();
            Locale currentLocale = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LocaleList locales = configuration.getLocales();
                if (!locales.isEmpty()) {
                    currentLocale = locales.get(0);
                }
            }
            if (currentLocale == null) {
                currentLocale = configuration.locale;
            }
            // Language and country must both match: current en_US against ENGLISH, whose country
            // is empty, counts as different and the switch proceeds.
            boolean isSameLanguage = (currentLocale != null)
                    && (toLowerCase(changeToLocale.getLanguage()).equals(toLowerCase(currentLocale.getLanguage())))
                    && (changeToLocale.getCountry().equals(currentLocale.getCountry()));
            if (isSameLanguage) {
                return;
            }
            //设置
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(new LocaleList(changeToLocale));
                configuration.setLocale(changeToLocale);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(changeToLocale);
            } else {
                configuration.locale = changeToLocale;

            }
            try {
                // 保存设置语言的信息
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // From API 17 the new configuration goes into a separate context; only the
                    // older path updates the resources in place.
                    saveContent(baseContext.createConfigurationContext(configuration), changeToLocale);
                } else {
                    baseContext.getResources().updateConfiguration(configuration,baseContext.getResources().getDisplayMetrics());
                    saveContent(baseContext, changeToLocale);
                }
            } catch (Exception e) {
                FunLog.e("FunLanguageUtils","changeLang Exception=> ",e);
            }
        });
    }
    public static void setAPPGlobal(Boolean bool){
        isGlobal = bool;
    }
    public static Boolean isAPPGlobal(){
        return isGlobal;
    }
    /**
     * Below API 17 this is always true; otherwise it is false only when the last init chose RTL
     * and the current activity's content view is also laid out RTL.
     */
    public static boolean isLTR(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Activity ctx = FunSdk.getActivity();
            boolean defaultLayout = ctx == null || ctx.findViewById(android.R.id.content).getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
            return isLTR||defaultLayout;
        }
        return true;
    }
    /**
     * Both fields are set together so getContext and getLocale describe the same switch.
     */
    private static void saveContent(Context ct, Locale lc) {
        context = ct;
        locale = lc;
    }
}
