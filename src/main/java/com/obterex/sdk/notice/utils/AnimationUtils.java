/*
 * Builds ready-configured view Animation objects for other code to start: slides into and out of
 * each screen edge, a fade and an endless spin. Each call returns a new instance. Horizontal
 * slides are measured in parent widths and change direction when FunLanguageUtils.isLTR() is
 * false. Vertical slides move by DensityUtils.getScreenHeight(context) in absolute units and hold
 * their end position. FPLoadingView uses the fade when it appears and the spin for its loading
 * image.
 */
package com.obterex.sdk.notice.utils;

import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.obterex.sdk.account.utils.DensityUtils;

public class AnimationUtils {

    public static Animation inFromBottomAnimation(Context context) {
        // Only the y offset changes, from getScreenHeight below the view's laid-out position up to
        // 0, so the view rises from just past the bottom edge.
        Animation inFromBottom = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, DensityUtils.getScreenHeight(context),
                Animation.ABSOLUTE, 0.0f);
        // Fill-after keeps the view drawn at its final offset after the 500 ms run, instead of
        // snapping back to the start transform.
        inFromBottom.setFillAfter(true);
        inFromBottom.setDuration(500);
        inFromBottom.setRepeatMode(Animation.RESTART);
        return inFromBottom;
    }

    public static Animation inFromLeftAnimation() {
        // RELATIVE_TO_PARENT -1.0 starts the view one full parent width to the left; with a
        // 1080-pixel parent it begins at x = -1080 and moves to 0.
        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromLeft.setDuration(500);
        // Accelerate interpolation starts slow and ends fastest, so the view arrives at full
        // speed.
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    public static Animation inFromRightAnimation() {
        // In left-to-right layouts the view enters from one parent width to the right. Otherwise
        // the block below mirrors it and the view enters from the left, so the motion follows the
        // reading direction.
        if(FunLanguageUtils.isLTR()){
            Animation inFromRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            inFromRight.setDuration(500);
            inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
            return inFromRight;
        }

        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        inFromRight.setDuration(500);
        inFromRight.setInterpolator(new AccelerateDecelerateInterpolator());
        return inFromRight;
    }

    public static Animation inFromTopAnimation(Context context) {
        // Mirror of inFromBottomAnimation: the start y is the negative screen height, so the view
        // drops in from above the top edge.
        Animation inFromTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -DensityUtils.getScreenHeight(context),
                Animation.ABSOLUTE, 0.0f);
        inFromTop.setFillAfter(true);
        inFromTop.setDuration(500);
        inFromTop.setRepeatMode(Animation.INFINITE);
        return inFromTop;
    }

    public static Animation outToBottomAnimation(Context context) {
        // Starts at the view's place and ends getScreenHeight lower, below the screen; with
        // fill-after it stays there until the animation is cleared.
        Animation outToBoottom = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, DensityUtils.getScreenHeight(context));
        outToBoottom.setFillAfter(true);
        outToBoottom.setDuration(500);
        outToBoottom.setRepeatMode(0);
        return outToBoottom;
    }

    public static Animation outToLeftAnimation() {
        Animation outToLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outToLeft.setDuration(1000);
        outToLeft.setInterpolator(new AccelerateInterpolator());
        return outToLeft;
    }

    public static Animation outToRightAnimation() {
        // Same mirroring as inFromRightAnimation: the exit goes one parent width right in
        // left-to-right layouts and one width left otherwise.
        if(FunLanguageUtils.isLTR()){
            Animation outtoRight = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                    Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
            outtoRight.setDuration(300);
            outtoRight.setInterpolator(new AccelerateInterpolator());
            return outtoRight;
        }

        Animation outtoRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        outtoRight.setDuration(300);
        outtoRight.setInterpolator(new AccelerateInterpolator());
        return outtoRight;
    }

    public static Animation outToTopAnimation(Context context) {
        Animation outToTop = new TranslateAnimation(
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -DensityUtils.getScreenHeight(context));
        outToTop.setFillAfter(true);
        outToTop.setDuration(500);
        outToTop.setRepeatMode(Animation.INFINITE);
        return outToTop;
    }

    public static Animation setAlphaAnimation(float startAlpha, float endAlpha) {
        // Alpha is interpolated from startAlpha to endAlpha over 400 ms; FPLoadingView passes 0
        // and 1 to fade itself in.
        Animation animation = new AlphaAnimation(startAlpha, endAlpha);
        animation.setDuration(400);
        return animation;
    }

    // 旋转动画
    public static Animation setRotateAnimation() {
        // Pivots at half the view's own width and height, so the full 0 to 360 degree turn spins
        // it about its center.
        Animation rotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 动画持续时间
        rotate.setDuration(1000);
        // Constant speed lets each repeated turn join the previous one with no visible slowdown at
        // 360 degrees.
        rotate.setInterpolator(new LinearInterpolator());
        // 循环次数，-1是无限
        rotate.setRepeatCount(-1);
        return rotate;
    }
}
