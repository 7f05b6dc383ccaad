/*
 * A TextView that can put its own hard line breaks into its text so that lines wrap at any
 * character instead of at word boundaries. When it is measured with exact width and height and
 * already has a size, onMeasure has autoSplitText measure each paragraph with the view's Paint
 * against the width inside the padding. It then replaces the text with the split result.
 * setAutoSplitEnabled turns the rewrite on or off.
 */
package com.lorlabex.privacy.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoSplitTextView extends TextView {
    private boolean mEnabled;

    public AutoSplitTextView(Context context) {
        super(context);
        mEnabled = true;
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEnabled = true;
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mEnabled = true;
    }

    private String autoSplitText(TextView textView) {
        String content = textView.getText().toString();
        Paint tvPaint = textView.getPaint();
        float tvWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Carriage returns are dropped, and the -1 limit keeps trailing empty strings, so blank
        // lines and a final newline survive the split.
        String[] paragraphs = content.replaceAll("\r", "").split("\n", -1);
        StringBuilder stringBuilder = new StringBuilder();
        for (String paragraph : paragraphs) {
            // A paragraph that fits on one line is copied unchanged. This also means already-split
            // text stays the same when it is split again.
            if (tvPaint.measureText(paragraph) <= tvWidth) {
                stringBuilder.append(paragraph);
            } else {
                float lineWidth = 0.0f;
                for (int i = 0; i != paragraph.length(); i++) {
                    char ch = paragraph.charAt(i);
                    lineWidth += tvPaint.measureText(String.valueOf(ch));
                    // The second test lets a character that is wider than the whole line go onto a
                    // fresh line by itself. Width 100 and a 120-wide character: lineWidth becomes
                    // 120, which fails the first test but equals the character's width, so it is
                    // appended. Without this test the i-- step below would loop forever.
                    if (lineWidth <= tvWidth || lineWidth == tvPaint.measureText(String.valueOf(ch))) {
                        stringBuilder.append(ch);
                    } else {
                        // break the line and measure this character again on the new line
                        stringBuilder.append("\n");
                        // Steps back so that the same character is measured again, starting from
                        // zero width on the new line.
                        i--;
                        lineWidth = 0.0f;
                    }
                }
            }
            // Every paragraph gets a newline. The last one is removed below, so empty text stays
            // empty.
            stringBuilder.append("\n");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 1073741824 is MeasureSpec.EXACTLY. Both dimensions must be exact, and getWidth/getHeight
        // are only positive after an earlier layout, so the first measure pass never splits.
        if (MeasureSpec.getMode(widthMeasureSpec) == 1073741824) {
            if (MeasureSpec.getMode(heightMeasureSpec) == 1073741824 && getWidth() > 0 && getHeight() > 0 && mEnabled) {
                String text = autoSplitText(this);
                // Empty results are not set, which avoids calling setText with nothing.
                if (!TextUtils.isEmpty(text)) {
                    setText(text);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Only stops future rewrites; line breaks already put into the text stay there.
     */
    public void setAutoSplitEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
