/*
 * A fixed-size spinner view that rotates its loading drawable background forever. The rotation is
 * rebuilt and started each time the view is attached or made visible, and cleared when it is
 * detached or hidden. mAnimation is non-null only while a rotation is running.
 */
package com.lorlabex.tools.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.lorlabex.tools.UIUtil;

import kg.sdk.tools.R;

@Deprecated
public class KGLoading2 extends View {


    private Animation mAnimation;
    private LinearInterpolator mInterpolator;

    public KGLoading2(Context context) {
        super(context);
        init();
    }


    public KGLoading2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KGLoading2(Context context, AttributeSet attrs,
                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * All constructors end here, so the background and the shared interpolator are set whatever
     * way the view is inflated.
     */
    private void init() {
        setBackgroundResource(R.drawable.kg_tools__loading);
        mInterpolator = new LinearInterpolator();
    }

    private void initAnimationAndStart() {
        // Pivots are relative to the view at 0.5, so the drawable spins about its centre. The
        // linear interpolator and the 800 ms duration give one even turn per 800 ms, repeated
        // without end.
        mAnimation = new RotateAnimation(0.0f, 359.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setInterpolator(mInterpolator);
        mAnimation.setFillAfter(false);
        mAnimation.setDuration(800);
        startAnimation(mAnimation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Any running animation is cancelled before a new one is made, so repeated attach or
        // visibility calls never stack rotations.
        if (mAnimation != null) {
            mAnimation.cancel();
        }
        initAnimationAndStart();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimation != null) {
            clearAnimation();
            mAnimation = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores both measure specs, so the view is always a 25 dp square, whatever its layout
        // params say.
        int size = UIUtil.dp2px(getContext(), 25);
        setMeasuredDimension(size, size);
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any state other than VISIBLE clears and drops the animation. Becoming visible again
        // restarts it from a fresh RotateAnimation.
        if (visibility == View.VISIBLE) {
            if (mAnimation != null) {
                mAnimation.cancel();
            }
            initAnimationAndStart();
        } else {
            if (mAnimation != null) {
                clearAnimation();
                mAnimation = null;
            }
        }
    }

}
