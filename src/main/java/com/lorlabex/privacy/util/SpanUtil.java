package com.lorlabex.privacy.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

public class SpanUtil {

    /**
     * Sets SPAN over the first place where TARGET appears in the text (a span object marks one range
     * only). A target that is empty or absent marks nothing.
     */
    public static void appendSpan(SpannableString spannable, String target, Object span) {
        if (spannable == null || TextUtils.isEmpty(target)) {
            return;
        }
        int start = spannable.toString().indexOf(target);
        if (start >= 0) {
            spannable.setSpan(span, start, start + target.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
