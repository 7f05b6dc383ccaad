package com.lorlabex.common.view.impl;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.common.view.Loading;
import com.lorlabex.tools.UIUtil;

/**
 * The small Loading indicator: an open ring that turns once per animation duration while the
 * view is attached.
 */
public final class LoadingImpl extends Loading {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();

    public LoadingImpl(Activity activity) {
        super(activity);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        duration = defaultAnimDuration();
    }

    @Override
    public int realSize(float f) {
        return (int) (f * UIUtil.calculateScale(new int[]{1280, 720}));
    }

    @Override
    public long defaultAnimDuration() {
        return 1000;
    }

    @Override
    public int defaultSize() {
        return realSize(60);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RotateAnimation rotate = new RotateAnimation(0f, 359f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(duration > 0 ? duration : defaultAnimDuration());
        startAnimation(rotate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(2f, getWidth() / 10f);
        mPaint.setStrokeWidth(stroke);
        mBounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawArc(mBounds, 0, 270, false, mPaint);
    }
}
