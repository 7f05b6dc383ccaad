/*
 * Shrinks a TextView's font until given text fits a box, then sets the text on the view. Each
 * fitter first subtracts the view's padding from the box, and most also subtract TEXT_SPACE. It
 * then lowers the size on the view's own TextPaint in fixed steps, so the view keeps the smaller
 * size afterwards. The "MoreLine" variants measure the wrapped height with a StaticLayout and
 * return the line count. The others first shrink until the single-line width fits and then until
 * the glyph bounds' height fits, while moreLineAutoFitText shrinks over draw passes through a
 * pre-draw listener.
 */
package com.lorlabex.tools;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

@SuppressWarnings({"unused", "ConstantConditions"})
public class TvUtil {

    // Pixels subtracted from the usable width and height, on top of padding, by every fitter
    // except the two WithNoPadding ones.
    public static final int TEXT_SPACE = 10;


    // Wraps text to the padded width and shrinks the font until the wrapped block is no taller
    // than the padded height. Returns the final line count, or 1 when the box or the text is
    // empty; the text is set in every case.
    public static int autoFitMoreLineWithNoPadding(TextView tv, String text, float maxW, float maxH) {
        // Only padding is removed here, whereas autoFitMoreLine also subtracts TEXT_SPACE.
        float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight();
        float realH = maxH - tv.getPaddingTop() - tv.getPaddingBottom();
        int line = 1;
        if (realW > 0 && realH > 0) {
            if (!TextUtils.isEmpty(text)) {
                TextPaint paint = tv.getPaint();
                // scaledDensity is pixels per sp. The step below is capped at 1.5 px, so on a 3.0
                // screen each pass drops 1.5 px instead of a whole sp.
                float density = tv.getContext().getResources().getDisplayMetrics().scaledDensity;
                float oldSize  = tv.getTextSize();
                float curSize  = oldSize;
                float change   = Math.min(density, 1.5f);
                // The layout wraps using the view's own line spacing and font-padding settings, so
                // the measured height matches what the TextView draws.
                StaticLayout layout = new StaticLayout(text, paint, (int) realW
                        , Layout.Alignment.ALIGN_NORMAL
                        , tv.getLineSpacingMultiplier()
                        , tv.getLineSpacingExtra()
                        , tv.getIncludeFontPadding());
                // The layout is rebuilt on each pass because the size on the shared paint has
                // changed. For example, 48 px text on a 3.0 screen tries 46.5, 45, 43.5 and so on
                // until getHeight() is at most realH.
                while (layout.getHeight() > realH) {
                    curSize -= change;
                    // Writing to tv.getPaint() changes the view's actual text size, which is why
                    // the shrink persists after this method returns.
                    paint.setTextSize(curSize);
                    layout = new StaticLayout(text, paint, (int) realW
                            , Layout.Alignment.ALIGN_NORMAL
                            , tv.getLineSpacingMultiplier()
                            , tv.getLineSpacingExtra()
                            , tv.getIncludeFontPadding());
                }
                // Line count of the last layout, built at the size that fits.
                line = layout.getLineCount();
                KGLog.v_F("[sdk-log]", "[TvUtil|autoFitMoreLine]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}", text, oldSize, curSize, maxW, maxH);
            }
        }
        tv.setText(text);
        return line;
    }

    // Same fitting as autoFitMoreLineWithNoPadding, except the box also loses TEXT_SPACE on each
    // axis. For example, maxW 300 with 10 px left and right padding leaves 300-10-10-10 = 270 px
    // to wrap in.
    public static int autoFitMoreLine(TextView tv, String text, float maxW, float maxH) {
        float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float realH = maxH - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        int line = 1;
        if (realW > 0 && realH > 0) {
            if (!TextUtils.isEmpty(text)) {
                TextPaint paint = tv.getPaint();
                float density = tv.getContext().getResources().getDisplayMetrics().scaledDensity;
                float oldSize  = tv.getTextSize();
                float curSize  = oldSize;
                float change   = Math.min(density, 1.5f);
                StaticLayout layout = new StaticLayout(text, paint, (int) realW
                        , Layout.Alignment.ALIGN_NORMAL
                        , tv.getLineSpacingMultiplier()
                        , tv.getLineSpacingExtra()
                        , tv.getIncludeFontPadding());
                while (layout.getHeight() > realH) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                    layout = new StaticLayout(text, paint, (int) realW
                            , Layout.Alignment.ALIGN_NORMAL
                            , tv.getLineSpacingMultiplier()
                            , tv.getLineSpacingExtra()
                            , tv.getIncludeFontPadding());
                }
                line = layout.getLineCount();
                KGLog.v_F("[sdk-log]", "[TvUtil|autoFitMoreLine]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}", text, oldSize, curSize, maxW, maxH);
            }
        }
        tv.setText(text);
        return line;
    }

    // Spannable variant of autoFitMoreLine that returns the line count the same way.
    public static int autoFitMoreLineHtml(TextView tv, Spannable text, float maxW, float maxH) {
        // Measurement uses only the plain characters, so size or style spans do not affect the
        // fit, while the view still receives the spans at the end.
        String content = text.toString();
        float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float realH = maxH - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        int line = 1;
        if (realW > 0 && realH > 0) {
            if (!TextUtils.isEmpty(content)) {
                TextPaint paint = tv.getPaint();
                float density = tv.getContext().getResources().getDisplayMetrics().scaledDensity;
                float oldSize = tv.getTextSize();
                float curSize = oldSize;
                float change = Math.min(density, 1.5f);
                StaticLayout layout = new StaticLayout(content, paint, (int) realW
                        , Layout.Alignment.ALIGN_NORMAL
                        , tv.getLineSpacingMultiplier()
                        , tv.getLineSpacingExtra()
                        , tv.getIncludeFontPadding());
                while (layout.getHeight() > realH) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                    layout = new StaticLayout(content, paint, (int) realW
                            , Layout.Alignment.ALIGN_NORMAL
                            , tv.getLineSpacingMultiplier()
                            , tv.getLineSpacingExtra()
                            , tv.getIncludeFontPadding());
                }
                line = layout.getLineCount();
                KGLog.v_F("[sdk-log]", "[TvUtil|autoFitMoreLineHtml]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}", content, oldSize, curSize, maxW, maxH);
            }
        }
        // The Spannable itself is set, not the plain string, so its styling is shown.
        tv.setText(text);
        return line;
    }

    // Single-line fitter without TEXT_SPACE. Width is checked with measureText on the whole string
    // as one line, then height is checked with the glyph bounds.
    public static void autoFitTextWithNoPadding(TextView tv, String text, float maxW, float maxH) {
        float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight();
        float realH = maxH - tv.getPaddingTop() - tv.getPaddingBottom();
        if (realW > 0 && realH > 0) {
            if (!TextUtils.isEmpty(text)) {
                TextPaint paint = tv.getPaint();
                float oldSize = tv.getTextSize();
                float curSize = oldSize;
                // Here the step is a full sp in pixels and is not capped, so a 3.0 screen drops 3
                // px per pass.
                float change = tv.getResources().getDisplayMetrics().scaledDensity;
                // Runs first so the height loop starts from a size whose width already fits; the
                // size only ever decreases.
                while (paint.measureText(text) > realW) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                }
                // getTextBounds gives the tight box around the drawn glyphs rather than the font's
                // full line height, so the height test is against ink, not line spacing.
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                // The bounds are measured again after each size change; otherwise the loop would
                // keep testing the old height.
                while (bounds.height() > realH) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                    paint.getTextBounds(text, 0, text.length(), bounds);
                }
                KGLog.v_F("[sdk-log]", "[TvUtil|autoFitText]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}", text, oldSize, curSize, maxW, maxH);
            }
        }
        tv.setText(text);
    }

    /**
     * 自动根据宽度调整文字大小
     */
    public static void autoWidthFitTextSize(TextView tv, String text, float maxW) {
        // Width-only version that shrinks until measureText fits the width minus padding and
        // TEXT_SPACE. Height is never checked.
        float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        if (realW > 0) {
            if (!TextUtils.isEmpty(text)) {

                TextPaint paint = tv.getPaint();
                float change = tv.getResources().getDisplayMetrics().scaledDensity;
                float curSize = paint.getTextSize();
                while (paint.measureText(text) > realW) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                }

                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
            }
        }
        tv.setText(text);
    }

    // Same two loops as autoFitTextWithNoPadding, but the box also loses TEXT_SPACE on each axis
    // before fitting.
    public static void autoFitText(TextView tv, String text, float maxW, float maxH) {
        float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float realH = maxH - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (realW > 0 && realH > 0) {
            if (!TextUtils.isEmpty(text)) {
                TextPaint paint = tv.getPaint();
                float oldSize = tv.getTextSize();
                float curSize = oldSize;
                float change = tv.getResources().getDisplayMetrics().scaledDensity;
                // Each pass lowers the size by one sp in pixels and measures the full string again
                // as a single line.
                while (paint.measureText(text) > realW) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                }
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                while (bounds.height() > realH) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                    paint.getTextBounds(text, 0, text.length(), bounds);
                }
                KGLog.v_F("[sdk-log]", "[TvUtil|autoFitText]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}", text, oldSize, curSize, maxW, maxH);
            }
        }
        tv.setText(text);
    }

    // Spanned overload, which Java picks over the CharSequence one when the argument's static type
    // is Spanned. It measures text.toString(), so span styling is ignored, and then sets the
    // original styled text.
    public static void autoFitHtml(TextView tv, Spanned text, float maxW, float maxH) {
        float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float realH = maxH - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (realW > 0 && realH > 0) {
            if (!TextUtils.isEmpty(text)) {
                String content = text.toString();
                TextPaint paint = tv.getPaint();
                float oldSize = tv.getTextSize();
                float curSize = oldSize;
                float change = tv.getResources().getDisplayMetrics().scaledDensity;
                while (paint.measureText(content) > realW) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                }
                Rect bounds = new Rect();
                paint.getTextBounds(content, 0, content.length(), bounds);
                while (bounds.height() > realH) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                    paint.getTextBounds(content, 0, content.length(), bounds);
                }
                KGLog.v_F("[sdk-log]", "[TvUtil|autoFitHtml]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}", content, oldSize, curSize, maxW, maxH);
            }
        }
        tv.setText(text);
    }

    // CharSequence overload with the same steps as the Spanned one. It also receives a plain
    // String, because String is not Spanned and the String-typed fitter has a different name.
    public static void autoFitHtml(TextView tv, CharSequence text, float maxW, float maxH) {
        float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float realH = maxH - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (realW > 0 && realH > 0) {
            if (!TextUtils.isEmpty(text)) {
                String content = text.toString();
                TextPaint paint = tv.getPaint();
                float oldSize = tv.getTextSize();
                float curSize = oldSize;
                float change = tv.getResources().getDisplayMetrics().scaledDensity;
                while (paint.measureText(content) > realW) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                }
                Rect bounds = new Rect();
                paint.getTextBounds(content, 0, content.length(), bounds);
                while (bounds.height() > realH) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                    paint.getTextBounds(content, 0, content.length(), bounds);
                }
                KGLog.v_F("[sdk-log]", "[TvUtil|autoFitHtml]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}", content, oldSize, curSize, maxW, maxH);
            }
        }
        tv.setText(text);
    }

    // Runs the same width-then-height shrink as autoFitText on the view's paint but does not call
    // setText. The view's current text is left as it is and nothing is logged.
    public static void autoFitTextSize(TextView tv, String text, float maxW, float maxH) {
        float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        float realH = maxH - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (realW > 0 && realH > 0) {
            if (!TextUtils.isEmpty(text)) {
                TextPaint paint = tv.getPaint();
                float change = tv.getResources().getDisplayMetrics().scaledDensity;
                float curSize = paint.getTextSize();
                while (paint.measureText(text) > realW) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                }
                Rect bounds = new Rect();
                paint.getTextBounds(text, 0, text.length(), bounds);
                while (bounds.height() > realH) {
                    curSize -= change;
                    paint.setTextSize(curSize);
                    paint.getTextBounds(text, 0, text.length(), bounds);
                }
            }
        }
    }

    // Fits multi-line text over successive frames. A pre-draw listener is added before setText,
    // and at each pre-draw it compares line height times line count with realH.
    @Deprecated
    public static void moreLineAutoFitText(final TextView tv, final CharSequence text, final float maxW, final float maxH) {
        final float realW = maxW - tv.getPaddingLeft() - tv.getPaddingRight() - TEXT_SPACE;
        final float realH = maxH - tv.getPaddingTop() - tv.getPaddingBottom() - TEXT_SPACE;
        if (realW > 0 && realH > 0) {
            if (!TextUtils.isEmpty(text)) {
                final float density = tv.getContext().getResources().getDisplayMetrics().scaledDensity;
                final float oldSize = tv.getTextSize();
                tv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // getLineCount reflects the layout from the last measure pass, so this
                        // test uses the size that was laid out before this frame.
                        if (tv.getLineHeight() * tv.getLineCount() > realH) {
                            // Setting the size in px causes a new layout, so the next pre-draw
                            // sees the new line count. The step is one sp in pixels and is not
                            // capped.
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize() - density);
                            // Returning false cancels this frame's draw, so the oversized text is
                            // not drawn while it is shrinking.
                            return false;
                        } else {
                            // Removing the listener ends the shrinking; later text changes on this
                            // view are not refitted by it.
                            tv.getViewTreeObserver().removeOnPreDrawListener(this);
                            KGLog.v_F("[sdk-log]", "[TvUtil|moreLineAutoFitText]==> [{0}][{1} -> {2}] & maxW={3} & maxH={4}", text, oldSize, tv.getTextSize(), maxW, maxH);
                            return true;
                        }

                    }
                });
            }
        }
        // The text is set immediately, and the fitting happens later during the draw passes the
        // listener intercepts.
        tv.setText(text);
    }

}
