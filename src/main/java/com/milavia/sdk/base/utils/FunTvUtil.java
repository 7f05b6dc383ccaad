/*
 * Shrinks a TextView's text size until given text fits a width and height, then sets the text on
 * the view. Each method first subtracts the view's padding, skips shrinking when the remaining box
 * is not positive or the text is empty, and lowers the size by min(scaledDensity, 1.5) pixels per
 * try. The size is written into the TextPaint returned by getPaint rather than through
 * setTextSize. The single-line variants fit advance width and then glyph height; the multi-line
 * variants wrap with StaticLayout and return its line count.
 */
package com.milavia.sdk.base.utils;

import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 自动适配文本框大小的工具类
 */
public class FunTvUtil {

    /**
     * 自动适配文本框大小
     *
     * @param textView 需要自动适配大小的文本框
     * @param width    文本框可使用的宽
     * @param height   文本框可使用的高
     * @param sText    文本内容
     */
    public static void autoFitHtml(TextView textView, Spanned sText, float width, float height) {
        // Padding is removed first so only the area the text can occupy is compared; e.g. width
        // 300 with 20 left and 20 right padding leaves 260.
        width -= (textView.getPaddingLeft() + textView.getPaddingRight());
        height -= (textView.getPaddingTop() + textView.getPaddingBottom());
        if (width > 0 && height > 0 && !TextUtils.isEmpty(sText)) {
            // Fitting measures only the plain characters, so spans that change size or style are
            // ignored here, though the spanned text is what gets displayed.
            final String text = sText.toString();
            TextPaint textPaint = textView.getPaint();
            float textSize = textView.getTextSize();
            // 按照单行显示
            float tempSize = Math.min(textView.getResources().getDisplayMetrics().scaledDensity, 1.5f);
            // First pass treats the text as a single line and shrinks until its measured advance
            // width is within the available width.
            while (textPaint.measureText(text) > width) {
                textSize = textSize - tempSize;
                textPaint.setTextSize(textSize);
            }
            // 按照矩形显示
            Rect bounds = new Rect();
            // Second pass compares the tight glyph bounds, not the line height, against the
            // available height and keeps shrinking from the size reached in the first pass.
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            while (bounds.height() > height) {
                textSize = textSize - tempSize;
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(text, 0, text.length(), bounds);
            }
        }
        // The text is set even when fitting was skipped, so the view always shows sText whichever
        // branch ran.
        textView.setText(sText);
    }

    /**
     * 自动适配文本框大小，显示多行文本
     *
     * @param textView 需要自动适配大小的文本框
     * @param width    文本框可使用的宽
     * @param height   文本框可使用的高
     * @param text     文本内容
     * @return 行数
     */
    public static int autoFitMoreLine(TextView textView, String text, float width, float height) {
        // Stays 1 when fitting is skipped, so empty text or a non-positive box still reports one
        // line.
        int linesCount = 1;
        width -= (textView.getPaddingLeft() + textView.getPaddingRight());
        height -= (textView.getPaddingTop() + textView.getPaddingBottom());
        if (width > 0 && height > 0 && !TextUtils.isEmpty(text)) {
            TextPaint textPaint = textView.getPaint();
            float textSize = textView.getTextSize();
            float tempSize = Math.min(textView.getContext().getResources().getDisplayMetrics().scaledDensity, 1.5f);
            // 按照矩形显示
            StaticLayout sl = new StaticLayout(text, textPaint, (int) width,
                    Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                    textView.getIncludeFontPadding());
            // The layout wraps at the truncated integer width with the view's own line spacing and
            // font padding, so its height follows how the view breaks lines; each shrink builds a
            // new layout because a StaticLayout fixes its line breaks when constructed.
            while (sl.getHeight() > height) {
                textSize = textSize - tempSize;
                textPaint.setTextSize(textSize);
                sl = new StaticLayout(text, textPaint, (int) width,
                        Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                        textView.getIncludeFontPadding());
            }
            // The count comes from the last layout, the one that fit; a smaller size can wrap the
            // same text into fewer lines.
            linesCount = sl.getLineCount();
        }
        textView.setText(text);
        return linesCount;
    }

    /**
     * 自动适配文本框大小，显示多行文本
     *
     * @param textView 需要自动适配大小的文本框
     * @param text     文本内容
     * @param width    文本框可使用的宽
     * @param height   文本框可使用的高
     * @return 行数
     */
    public static int autoFitMoreLineHtml(TextView textView, Spannable text, float width, float height) {
        // toString() runs before any check, so text must not be null; the plain string drives
        // measurement while the Spannable with its spans is what gets set.
        final String strText = text.toString();
        int linesCount = 1;
        width -= (textView.getPaddingLeft() + textView.getPaddingRight());
        height -= (textView.getPaddingTop() + textView.getPaddingBottom());
        if (width > 0 && height > 0 && !TextUtils.isEmpty(strText)) {
            TextPaint textPaint = textView.getPaint();
            float textSize = textView.getTextSize();
            float tempSize = Math.min(textView.getContext().getResources().getDisplayMetrics().scaledDensity, 1.5f);
            // 按照矩形显示
            StaticLayout sl = new StaticLayout(strText, textPaint, (int) width,
                    Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                    textView.getIncludeFontPadding());
            while (sl.getHeight() > height) {
                textSize = textSize - tempSize;
                textPaint.setTextSize(textSize);
                sl = new StaticLayout(strText, textPaint, (int) width,
                        Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                        textView.getIncludeFontPadding());
            }
            linesCount = sl.getLineCount();
        }
        textView.setText(text);
        return linesCount;
    }

    /**
     * 自动适配文本框大小
     *
     * @param textView 需要自动适配大小的文本框
     * @param text     文本内容
     * @param width    文本框可使用的宽
     * @param height   文本框可使用的高
     */
    public static void autoFitText(TextView textView, String text, float width, float height) {
        // Same two passes as autoFitHtml on a plain String: advance width first, then glyph
        // height.
        width -= (textView.getPaddingLeft() + textView.getPaddingRight());
        height -= (textView.getPaddingTop() + textView.getPaddingBottom());
        if (width > 0 && height > 0 && !TextUtils.isEmpty(text)) {
            TextPaint textPaint = textView.getPaint();
            float textSize = textView.getTextSize();
            // 按照单行显示
            float tempSize = Math.min(textView.getResources().getDisplayMetrics().scaledDensity, 1.5f);
            while (textPaint.measureText(text) > width) {
                textSize = textSize - tempSize;
                textPaint.setTextSize(textSize);
            }
            // 按照矩形显示
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            while (bounds.height() > height) {
                textSize = textSize - tempSize;
                textPaint.setTextSize(textSize);
                textPaint.getTextBounds(text, 0, text.length(), bounds);
            }
        }
        textView.setText(text);
    }
}
