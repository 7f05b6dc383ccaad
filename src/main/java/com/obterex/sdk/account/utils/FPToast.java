/*
 * Shows the account pages' messages as a FunToastView whose only content is one padded TextView.
 * show builds a new toast on the UI thread, on the activity from FunSdk, so each call makes its
 * own view. Every call is logged first, even one with an empty message that shows nothing. Sizes
 * come from mSizeAdapter, whose design size initAxureSize picks by orientation.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.toast.FunToastView;

/**
 * The account pages' toast: a rounded box near the bottom of the screen for 3 s. Success text is
 * white on dark grey, an error is white on red.
 */
public class FPToast extends FunToastView {

    private FPToast(Context context, String msg, boolean success) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextColor(Color.WHITE);
        // The text size is given in pixels, so the adapter's scaled value is used as is, with no
        // further sp scaling.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSizeAdapter.realSizeF(28));
        tv.setGravity(Gravity.CENTER);
        int padH = mSizeAdapter.realSize(40);
        int padV = mSizeAdapter.realSize(20);
        tv.setPadding(padH, padV, padH, padV);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(mSizeAdapter.realSizeF(16));
        bg.setColor(success ? 0xE0303030 : 0xE0C62828);
        tv.setBackground(bg);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = mSizeAdapter.realSize(120);
        addView(tv, lp);
    }

    @Override
    protected FunSizeAdapter.FPSize initAxureSize() {
        // Landscape uses a 1332x750 design size and portrait uses 750x1332.
        return DensityUtils.isLandscape(getContext()) ? new FunSizeAdapter.FPSize(1332, 750) : new FunSizeAdapter.FPSize(750, 1332);
    }

    public static void show(String msg) {
        // The one-argument form always shows a success-styled toast.
        show(msg, true);
    }

    /**
     * An empty message shows nothing. Callable from any thread.
     */
    public static void show(String msg, boolean success) {
        // Logged before the empty check, so an empty message still reaches the log.
        FunLog.i("[FPToast] {0}: {1}", success ? "success" : "error", msg);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ThreadUtil.runOnUI(() -> new FPToast(FunSdk.getActivity(), msg, success).show());
    }
}
