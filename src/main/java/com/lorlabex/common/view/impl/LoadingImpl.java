/*
 * Sets up the spinning loading indicator. The constructor sets its image and its spin duration.
 * The size methods scale pixel values by the factor from UIUtil. Attaching the view to a window
 * starts an endless, linear spin about its centre.
 */
package com.lorlabex.common.view.impl;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.common.view.Loading;
import com.lorlabex.tools.UIUtil;

import kg.sdk.tools.R;

/**
 * The small Loading indicator: the tools' loading image, turning once per animation duration while
 * the view is attached.
 */
public final class LoadingImpl extends Loading {

    public LoadingImpl(Activity activity) {
        super(activity);
        setBackgroundResource(R.drawable.kg_tools__loading);
        duration = defaultAnimDuration();
    }

    @Override
    public int realSize(float f) {
        // Multiplies f by the factor that UIUtil.calculateScale returns for {1280, 720}, then
        // truncates. If that factor were 1.5, defaultSize would give (int)(60 × 1.5) = 90.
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
        // A duration at or below zero falls back to the 1000 from defaultAnimDuration. A new
        // animation is built on each attach, so a changed duration takes effect the next time the
        // view is attached.
        rotate.setDuration(duration > 0 ? duration : defaultAnimDuration());
        startAnimation(rotate);
    }
}
