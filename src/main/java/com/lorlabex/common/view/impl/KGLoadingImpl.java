/*
 * Shows a loading overlay made of two stacked, centred 160-unit images with a "LOADING...." label
 * over them. The inner image rotates endlessly with a linear interpolator. The spin starts from
 * scratch on every attach to a window and every switch to VISIBLE, and it is cleared on detach or
 * any other visibility. initAnimationAndStart needs both iv_center and mRotateAnimInterpolator,
 * and both are created in initView.
 */
package com.lorlabex.common.view.impl;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlabex.common.view.KGLoading;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.imgloader.ImgLoader;

public final class KGLoadingImpl extends KGLoading {

    private LinearInterpolator mRotateAnimInterpolator;
    private RotateAnimation    mRotateAnimation;
    private ImageView          iv_center;

    public KGLoadingImpl() {

        super(KGTools.getActivity());
    }

    public KGLoadingImpl(float offset) {

        super(KGTools.getActivity(), offset);
    }

    private void initAnimationAndStart() {

        // The pivot is the view's own centre, 0.5 of its width and height. Stopping at 359 rather
        // than 360 keeps the final frame from matching the restart angle of 0.
        mRotateAnimation = new RotateAnimation(
                0f,
                359f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        mRotateAnimation.setInterpolator(mRotateAnimInterpolator);

        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        // With fill-after off, the image returns to its unrotated state when the animation stops.
        mRotateAnimation.setFillAfter(false);
        // One full turn takes 2000 ms and repeats without end.
        mRotateAnimation.setDuration(2000);

        iv_center.startAnimation(mRotateAnimation);
    }

    @Override
    public float calculateScale() {

        return UIUtil.calculateScale(new int[]{1280, 720});
    }

    @Override
    protected void initView() {

        final ImageView iv_outside = new ImageView(getContext());
        iv_outside.setScaleType(ImageView.ScaleType.FIT_XY);
        final int base_size = realSize(160);
        RelativeLayout.LayoutParams lp_outside = new RelativeLayout.LayoutParams(base_size, base_size);
        lp_outside.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_outside, lp_outside);
        ImgLoader.load("android_asset://kg-common-view/sdk__loading.png")
                .skipMemoryCache()
                .size(base_size)
                .into(iv_outside);

        // Only this inner image is kept in a field, because it is the one that rotates.
        iv_center = new ImageView(getContext());
        iv_center.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams lp_center = new RelativeLayout.LayoutParams(base_size, base_size);
        lp_center.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(iv_center, lp_center);
        ImgLoader.load("android_asset://kg-common-view/sdk__loading_center.png")
                .skipMemoryCache()
                .size(base_size)
                .into(iv_center);

        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.parseColor("#B1AFAC"));
        tv.setGravity(Gravity.CENTER);
        // Pixel units are used so the text follows the realSizeF value, not the user's font
        // scaling.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(22));
        // Typeface.createFromAsset throws if this font file is not in the app's assets.
        tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/FranklinGothicDemiRegular.ttf"));
        // The label is 30 units wider than the images and 30 units tall, centred on top of them.
        RelativeLayout.LayoutParams lp_text = new RelativeLayout.LayoutParams(base_size + realSize(30), realSize(30));
        lp_text.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(tv, lp_text);
        tv.setText("LOADING....");
        ImgLoader.load("android_asset://kg-common-view/sdk__txt_bg.png")
                .asDrawable()
                .skipMemoryCache()
                .into(tv);

        // The interpolator is created last, and initAnimationAndStart depends on it.
        mRotateAnimInterpolator = new LinearInterpolator();
    }

    @Override
    protected void onAttachedToWindow() {

        super.onAttachedToWindow();
        // Any running instance is cancelled before a fresh one replaces it on iv_center.
        if (mRotateAnimation != null) {
            mRotateAnimation.cancel();
        }
        initAnimationAndStart();
    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
        // Clearing stops and removes the animation. Nulling the field lets later attach or
        // visibility handling tell that nothing is running.
        if (mRotateAnimation != null) {
            iv_center.clearAnimation();
            mRotateAnimation = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Setting VISIBLE restarts the spin from 0 even if it is already running. INVISIBLE and
        // GONE both stop it.
        if (visibility == VISIBLE) {
            if (mRotateAnimation != null) {
                mRotateAnimation.cancel();
            }
            initAnimationAndStart();
        } else {
            if (mRotateAnimation != null) {
                iv_center.clearAnimation();
                mRotateAnimation = null;
            }
        }
    }
}
