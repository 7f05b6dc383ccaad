/*
 * Looks up resources by name in the package KGTools.pkgName, reads strings in the language given
 * by the "lang" property, forces screen orientation, converts dp and sp to px, and reports
 * content-view sizes. Language lookups go through getResourcesByLangCode, which above API 17
 * builds a configuration context and caches it in a soft reference. On older platforms it rewrites
 * the application resources' locale once and records it in CURRENT_LOCAL, which the static
 * initializer clears on every activity resume and pause. Name lookups rely on getIdentifier, which
 * returns 0 when nothing matches.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.Locale;

import kg.sdk.tools.R;

@SuppressWarnings({"ConstantConditions", "unused", "SameParameterValue"})
public class UIUtil {

    // Locale last written into the application resources on the API 17-and-below path; null means
    // it is applied again on the next language lookup.
    static Locale CURRENT_LOCAL;

    // Holds the language context used on newer platforms. Once built it is reused until the soft
    // reference is cleared, so a later change of the "lang" property has no effect before then.
    static SoftReference<Context> sLanguageContextSoftRef;


    static {
        // Clearing on both resume and pause makes the older path re-apply the language on the
        // first lookup after each activity switch.
        KGActivityLifecycle.instance().registerLifecycle(new KGActivityLifecycle.LifecycleCallback() {
            @Override
            public void onResumed(Activity activity) {
                CURRENT_LOCAL = null;
            }

            @Override
            public void onPaused(Activity activity) {
                CURRENT_LOCAL = null;
            }
        });
    }

    // Scale that fits a design size {width, height} into the current activity's content view
    // without overflow. For example, a 2400x1080 view with {1280, 720} gives 1.875 and 1.5, so 1.5
    // is returned.
    public static float calculateScale(int[] size) {
        ViewGroup decorView = KGTools.getActivityContentView(KGTools.getActivity());
        float sw = decorView.getWidth() * 1.0f / size[0];
        float sh = decorView.getHeight() * 1.0f / size[1];
        return Math.min(sw, sh);
    }

    // Largest size with the given aspect ratio (width / height) that fits inside w by h. For
    // example, w 1000, h 400 and ratio 2 give height 500, which exceeds 400, so the height becomes
    // 400 and the width 800.
    public static int[] calculateViewSize(int w, int h, float ratio) {
        int width = w;
        int height = (int) (w / ratio);
        if (height > h) {
            height = h;
            width = (int) (height * ratio);
        }
        return new int[]{width, height};
    }

    // Lowers scale by 0.07 per recursive call until the height plus space fits in hh. For example,
    // actualWidth 1000, hh 700, space 50, scale 1 and ratio 1.5 give 1000x666 with -16 left over;
    // scale 0.93 then gives 930x620 with 30 left, so {930, 620} is returned.
    @Deprecated
    public static int[] calculateViewSize(int actualWidth, int hh, int space, float scale, float imgRatio) {
        int width = (int) (actualWidth * scale);
        int height = (int) (width / imgRatio);
        int ve = hh - height - space;
        KGLog.d_F("[sdk-log-tools]", "[UIUtil|calculateViewSize]==> space: {0}", ve);
        if (ve < 0) return calculateViewSize(actualWidth, hh, space, scale - 0.07f, imgRatio);
        return new int[]{width, height};
    }

    // Converts with the application's display metrics and truncates the result. For example, 10 dp
    // at density 2.625 is 26.25, which is returned as 26.
    public static int dp2px(Context context, float dp) {
        float val = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp
                , context.getApplicationContext()
                         .getResources()
                         .getDisplayMetrics());
        return (int) val;
    }

    // Like the other find*Id helpers, returns the raw getIdentifier result, which is 0 when the
    // name is absent from the package KGTools.pkgName.
    public static int findColorId(Context context, String colorName) {
        return context.getApplicationContext()
                      .getResources()
                      .getIdentifier(colorName, "color", KGTools.pkgName);
    }

    public static int findDrawableId(Context context, String dwName) {
        return context.getResources()
                      .getIdentifier(dwName, "drawable", KGTools.pkgName);
    }

    public static int findIntId(Context context, String intName) {
        return context.getResources()
                      .getIdentifier(intName, "integer", KGTools.pkgName);
    }

    public static int findStrId(Context context, String strName) {
        return context.getResources()
                      .getIdentifier(strName, "string", KGTools.pkgName);
    }

    public static void forceLandscapeScreen(Activity activity) {
        forceScreenOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void forcePortraitScreen(Activity activity) {
        forceScreenOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    // Requests a new orientation only when it differs from the current request. Any Throwable from
    // the activity is logged and swallowed, so callers do not see it.
    public static void forceScreenOrientation(Activity activity, int orientation) {
        KGLog.i("[sdk-log]", "UIUtil.forceScreenOrientation: ", orientation);
        try {
            //方向设置为传进来的值
            if (orientation != activity.getRequestedOrientation()) {
                activity.setRequestedOrientation(orientation);
            }
        } catch (Throwable throwable) {
            Log.w("[sdk-log]", "UIUtil.forceScreenOrientation fail: " + orientation, throwable);
        }
    }

    public static boolean getBool(Context context, String boolName) {
        return getBool(context, boolName, false);
    }

    // A missing name (id 0) returns defValue, and so does any failure while reading the resource.
    public static boolean getBool(Context context, String boolName, boolean defValue) {
        try {
            Resources resources = context.getResources();
            int id              = resources.getIdentifier(boolName, "bool", KGTools.pkgName);

            return id > 0 ? resources.getBoolean(id) : defValue;
        } catch (Throwable e) {
            KGLog.e_F("[sdk-log-tools]", "[UIUtil|getBool] error", e);
        }
        return defValue;
    }

    // A missing color returns 0, which as an ARGB value is fully transparent.
    public static int getColor(Context context, String colorName) {
        Resources res = context.getApplicationContext()
                               .getResources();
        int id        = res.getIdentifier(colorName, "color", KGTools.pkgName);
        if (id <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getColor]==> not found color: {0}", colorName);
            return 0;
        }
        return res.getColor(id);
    }

    // A missing drawable falls back to the library's own transparent drawable instead of failing.
    public static Drawable getDrawable(Context context, String dwName) {
        Resources res = context.getApplicationContext()
                               .getResources();
        int id        = res.getIdentifier(dwName, "drawable", KGTools.pkgName);
        if (id <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getDrawable]==> not found drawable: {0}", dwName);
            return res.getDrawable(R.drawable.kg_tools__transparent);
        }
        return res.getDrawable(id);
    }

    // Uses the same fallback as getDrawable but returns the resource id.
    public static int getDrawableId(Context context, String dwName) {
        int id = context.getApplicationContext()
                        .getResources()
                        .getIdentifier(dwName, "drawable", KGTools.pkgName);
        if (id <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getDrawableId]==> not found drawable: {0}", dwName);
            id = R.drawable.kg_tools__transparent;
        }
        return id;
    }

    // The HTML source is read through the language-specific resources before it is parsed.
    public static Spanned getHtml(Context context, int htmlId) {
        return Html.fromHtml(getResourcesByLangCode(context).getString(htmlId));
    }

    // Unlike getColor, a missing id is only logged at verbose level, and 0 is returned to the
    // caller.
    public static int getId(Context context, String idName) {
        int id = context.getResources()
                        .getIdentifier(idName, "id", KGTools.pkgName);
        if (id <= 0) {
            KGLog.v_F("[sdk-log-tools]", "[UIUtil|getId]==> not found id: {0}", idName);
        }
        return id;
    }

    // Maps the "lang" property to a Locale, ignoring case, and falls back to the device default
    // for null or unknown codes. The property must be a String or null because it is cast.
    public static Locale getLocaleByLangCode() {
        String langCode = (String) KGTools.getProperties("lang");
        if (langCode == null) {
            return Locale.getDefault();
        } else {
            // Lower-casing with the English locale keeps matching independent of the device
            // language, so "ID" becomes "id" even on a device using Turkish rules.
            switch (langCode.toLowerCase(Locale.ENGLISH)) {
                case "ar":
                    return new Locale("ar");
                case "de":
                    return Locale.GERMAN;
                case "en":
                    return Locale.ENGLISH;
                case "es":
                    return new Locale("es");
                case "fr":
                    return Locale.FRENCH;
                case "id":
                    return new Locale("in");
                case "it":
                    return Locale.ITALIAN;
                case "ja":
                    return Locale.JAPANESE;
                case "ko":
                    return Locale.KOREAN;
                case "my":
                    return new Locale("ms");
                case "nl":
                    return new Locale("nl");
                case "pl":
                    return new Locale("pl");
                case "pt":
                    return new Locale("pt");
                case "ru":
                    return new Locale("ru");
                case "sv":
                    return new Locale("sv");
                case "th":
                    return new Locale("th");
                case "tr":
                    return new Locale("tr");
                case "vi":
                    return new Locale("vi");
                // Both the underscore and hyphen forms are accepted for the two Chinese variants.
                case "zh_tw":
                case "zh-tw":
                    return Locale.TRADITIONAL_CHINESE;
                case "zh_cn":
                case "zh-cn":
                    return Locale.SIMPLIFIED_CHINESE;
                default:
                    return Locale.getDefault();
            }
        }
    }

    // Height that keeps the drawable's aspect ratio at the given width, using integer division.
    // For example, a 200x100 drawable at width 400 gives 100*400/200 = 200; a zero minimum width
    // throws ArithmeticException.
    @Deprecated
    public static int getRatioHeight(Drawable drawable, int width){
        int w = drawable.getMinimumWidth();
        int h = drawable.getMinimumHeight();
        return h * width / w;
    }

    // Mirror of getRatioHeight; a zero minimum height throws ArithmeticException.
    public static int getRatioWidth(Drawable drawable, int height){
        int w = drawable.getMinimumWidth();
        int h = drawable.getMinimumHeight();
        return w * height / h;
    }

    private static Resources getResourcesByLangCode(Context context) {
        // Above API 17 a separate configuration context is created, so the application's shared
        // resources keep their own locale.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Context newContext = sLanguageContextSoftRef == null ? null : sLanguageContextSoftRef.get();
            if (null == newContext) {
                Resources resources = context.getApplicationContext().getResources();
                Configuration config = new Configuration(resources.getConfiguration());
                config.locale = getLocaleByLangCode();
                newContext = context.createConfigurationContext(config);
                sLanguageContextSoftRef = new SoftReference<>(newContext);
            }
            return newContext.getResources();
        } else {
            // On older platforms the application resources themselves are switched, which affects
            // every later lookup through them. CURRENT_LOCAL prevents redoing this until the
            // lifecycle hook clears it.
            if (null == CURRENT_LOCAL) {
                Resources resources = context.getApplicationContext().getResources();
                Configuration config = new Configuration(resources.getConfiguration());
                config.locale = getLocaleByLangCode();
                resources.updateConfiguration(config, resources.getDisplayMetrics());
                CURRENT_LOCAL = config.locale;
            }
            return context.getApplicationContext().getResources();
        }
    }

    public static String getString(Context context, int strId) {
        return getResourcesByLangCode(context).getString(strId);
    }

    // The id is found in the default resources and the text is then read through the
    // language-specific ones; a missing name returns an empty string.
    public static String getString(Context context, String strName) {
        int id = context.getResources()
                        .getIdentifier(strName, "string", KGTools.pkgName);
        if (id <= 0) {
            KGLog.w_F("[sdk-log-tools]", "[UIUtil|getString]==> not found string: {0}", strName);
            return "";
        }
        return getString(context, id);
    }

    // Returns text with its styling spans kept, unlike getString.
    public static CharSequence getText(Context context, int strId) {
        return getResourcesByLangCode(context).getText(strId);
    }

    public static boolean isHorScreen(Activity activity) {
        return activity.getResources()
                       .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isVerScreen(Activity activity) {
        return activity.getResources()
                       .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // Fills both KGTools.scWidth and scHeight from the content view on first use and reuses them
    // afterwards. If the view has not been laid out yet, both stay 0, so the next call measures
    // again.
    @Deprecated
    public static int scHeight() {
        if (KGTools.scHeight == 0) {
            ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
            KGTools.scWidth  = contentView.getWidth();
            KGTools.scHeight = contentView.getHeight();
        }
        return KGTools.scHeight;
    }

    @Deprecated
    public static int scWidth() {
        if (KGTools.scWidth == 0) {
            ViewGroup contentView = KGTools.getActivityContentView(KGTools.getActivity());
            KGTools.scWidth  = contentView.getWidth();
            KGTools.scHeight = contentView.getHeight();
        }
        return KGTools.scWidth;
    }

    // Returns the unrounded pixel value, unlike dp2px.
    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp
                , context.getApplicationContext()
                         .getResources()
                         .getDisplayMetrics());
    }


    /**
     * 获取屏幕属性
     */
    public static class Screen {

        /**
         * Content view last returned for the current activity.
         */
        private static ViewGroup sGameAtyContentView;


        private static ViewGroup getGameAtyContentView() {
            // Refreshed whenever the current activity's content view differs from the cached one.
            ViewGroup currentView = KGTools.getActivityContentView(KGTools.getActivity());
            if (sGameAtyContentView != currentView) {
                sGameAtyContentView = currentView;
            }
            return sGameAtyContentView;
        }


        public static int height() {
            return height(KGTools.getActivity());
        }

        /**
         * For the current activity the cached content view is used; any other activity's content
         * view is read directly.
         */
        public static int height(Activity activity) {
            if (activity == KGTools.getActivity()) {
                return getGameAtyContentView().getHeight();
            }
            return KGTools.getActivityContentView(activity).getHeight();
        }

        /**
         * Always reads the given activity's content view directly, without the cache.
         */
        public static Size size(Activity activity) {
            ViewGroup contentView = KGTools.getActivityContentView(activity);
            return new Size(contentView.getWidth()
                    , contentView.getHeight());
        }

        public static int width() {
            return width(KGTools.getActivity());
        }

        public static int width(Activity activity) {
            if (activity == KGTools.getActivity()) {
                return getGameAtyContentView().getWidth();
            }
            return KGTools.getActivityContentView(activity).getWidth();
        }
    }
}
