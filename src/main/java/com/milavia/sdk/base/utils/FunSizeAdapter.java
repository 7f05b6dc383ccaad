/*
 * Scales sizes from a design canvas to the current screen. obtain keeps one cached instance for
 * the last design size. The constructor measures the activity's content view, or the display
 * metrics when that view has no size yet, and keeps the smaller of the two axis ratios so that
 * scaled content fits both width and height. realSize and realSizeF multiply design sizes by that
 * scale.
 */
package com.milavia.sdk.base.utils;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;

/**
 * 尺寸适配<br/>
 */
public final class FunSizeAdapter {

    /**
     * Design size that sCache was built for; obtain compares against these values.
     */
    private static int sWidth;
    private static int sHeight;
    private static FunSizeAdapter sCache;

    private final float mScale;
    private final int mScreenWidth;
    private final int mScreenHeight;

    private FunSizeAdapter(int ui_width, int ui_height) {
        ViewGroup contentView = getActivityContentView();
        // The content view reports 0 until it has been laid out, so the full display size is used
        // instead.
        if (contentView.getWidth() != 0 && contentView.getHeight() != 0) {
            mScreenWidth = contentView.getWidth();
            mScreenHeight = contentView.getHeight();
        } else {
            DisplayMetrics metrics = FunSdk.getActivity().getResources().getDisplayMetrics();
            mScreenWidth = metrics.widthPixels;
            mScreenHeight = metrics.heightPixels;
        }
        // Example: a 1080x2000 screen and a 720x1280 design give scaleX 1.5 and scaleY 1.5625, so
        // mScale is 1.5.
        float scaleX = mScreenWidth * 1.0F / ui_width;
        float scaleY = mScreenHeight * 1.0F / ui_height;
        mScale = Math.min(scaleX, scaleY);
    }

    private ViewGroup getActivityContentView() {
        return (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
    }

    public static FunSizeAdapter obtain(int ui_width, int ui_height) {
        // The cache is rebuilt only when the design size changes, so a later change in screen size
        // under the same design size keeps the old measurement.
        if (sWidth != ui_width || sHeight != ui_height || sCache == null) {
            sWidth = ui_width;
            sHeight = ui_height;
            sCache = new FunSizeAdapter(ui_width, ui_height);
        }
        return sCache;
    }

    public float realScale() {
        return mScale;
    }

    public float realSizeF(float ui_size) {
        return ui_size * mScale;
    }

    public int realSize(float ui_size) {
        // Truncates toward zero and never returns less than 1; for example, 0.4 × 1.5 = 0.6
        // becomes 0 and is raised to 1.
        return Math.max(1, (int) (ui_size * mScale));
    }

    public int scWidth() {
        return mScreenWidth;
    }

    public int scHeight() {
        return mScreenHeight;
    }

    @Override
    public String toString() {
        return "FunSizeAdapter{" +
                "mScale=" + mScale +
                ", mScreenWidth=" + mScreenWidth +
                ", mScreenHeight=" + mScreenHeight +
                '}';
    }

    public static class FPSize {

        public final int width;
        public final int height;

        public FPSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
