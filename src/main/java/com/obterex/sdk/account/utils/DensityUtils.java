/*
 * Static screen helpers: an orientation test, the screen size in pixels, and autoFitText, which
 * shrinks a TextView's text to fit a given width.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

public class DensityUtils {

    /**
     * Throws, so even a reflective instantiation fails.
     */
    private DensityUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 自动缩放TextView中的文字
     *
     * @param tv        控件
     * @param content   要显示的文字
     * @param viewWidth 控件要占的宽度
     */
    public static CharSequence autoFitText(TextView tv, String content, float viewWidth) {
        // The usable width excludes horizontal padding. When no width remains, or the content is
        // empty, the plain string comes back unchanged.
        float contentWidth = viewWidth - tv.getPaddingLeft() - tv.getPaddingRight();
        if (contentWidth > 0 && !TextUtils.isEmpty(content)) {
            SpannableString spannable = new SpannableString(content);
            TextPaint tp = new TextPaint(tv.getPaint());
            final float oldSize = tv.getTextSize();
            try {
                // The step is scaledDensity capped at 1.5 px. With scaledDensity 3.0 the step is
                // 1.5, so 48 px text that is too wide tries 46.5, then 45, and so on until it
                // fits. At 45 the span ratio is 45/48 = 0.9375. Any Throwable falls back to
                // returning the plain content.
                final float step = Math.min(tv.getResources().getDisplayMetrics().scaledDensity, 1.5f);
                float textSize = oldSize;
                // Measures the whole content as one line with a copy of the view's paint, so the
                // TextView's own text size is never changed.
                while (tp.measureText(content) > contentWidth) {
                    textSize -= step;
                    tp.setTextSize(textSize);
                }
                spannable.setSpan(new RelativeSizeSpan(textSize / oldSize),
                        0, content.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return spannable;
            } catch (Throwable ignore) {
                return content;
            }
        } else {
            return content;
        }
    }

    /**
     * Reads the current configuration, so the result follows the latest rotation.
     */
    public static boolean isLandscape(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Reports the height in pixels from the current resources' display metrics; like the width
     * below, it changes with orientation.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }




}
