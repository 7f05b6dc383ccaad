/*
 * Shows a full-screen toast view over the current activity's content area and removes it again
 * after a delay. show(time) first cancels every toast that is still attached. It then adds this
 * view to the android.R.id.content container at match-parent size, plays the optional show
 * animation and schedules cancel() on the UI thread. The static sCurrentList follows the window
 * state: a view is added on attach and removed on detach, which is how clearBeforeToast finds
 * toasts left from earlier show calls.
 */
package com.milavia.sdk.base.widget.toast;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class FunToastView extends LinearLayout {

    /**
     * Shared by all instances. It only holds views that are attached to a window right now,
     * because the attach and detach callbacks below add and remove the entries.
     */
    private static final List<FunToastView> sCurrentList = new ArrayList<>(5);
    private Animation mCancelAnim;
    private Animation mShowAnim;
    protected FunSizeAdapter mSizeAdapter;
    protected FunToastView(Context context) {
        super(context);
        // initAxureSize can be overridden and is called here, before the subclass's field
        // initializers run, so an override must not depend on its own instance fields.
        FunSizeAdapter.FPSize fpSize = initAxureSize();
        mSizeAdapter = FunSizeAdapter.obtain(fpSize.width, fpSize.height);
    }

    public static void clearBeforeToast() {
        if (sCurrentList.isEmpty()) {
            return;
        }
        // cancel() may detach the view and remove it from sCurrentList, so iterate over a copy
        for (FunToastView funToastView : new ArrayList<>(sCurrentList)) {
            if (funToastView != null)
                funToastView.cancel();
        }
    }

    private ViewGroup getActivityContentView() {
        return (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
    }

    /**
     * Returns without doing anything when the view has no ViewGroup parent, so the delayed call
     * after an earlier removal does nothing. Without a cancel animation the view is removed at
     * once; with one, removal happens from the listener's start callback.
     */
    public void cancel() {
        FunToastView toast = this;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            if (mCancelAnim == null) {
                ((ViewGroup) parent).removeView(toast);
            } else {
                startAnimation(mCancelAnim);
                mCancelAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        ((ViewGroup) parent).removeView(toast);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * 获取设计尺寸
     *
     * @return 设计尺寸
     */
    protected FunSizeAdapter.FPSize initAxureSize() {
        // Default design size of 1334 by 750. A subclass overrides this to size its layout through
        // mSizeAdapter.
        return new FunSizeAdapter.FPSize(1334, 750);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        sCurrentList.add(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        sCurrentList.remove(this);
    }

    protected void setCancelAnimation(Animation animation) {
        mCancelAnim = animation;
    }

    protected void setShowAnimation(Animation animation) {
        mShowAnim = animation;
    }

    /**
     * 显示 Toast
     */
    public void show() {
        // Default display time of 3000 ms.
        show(3 * 1000L);
    }

    public void show(long time) {
        clearBeforeToast();
        getActivityContentView().addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mShowAnim != null) startAnimation(mShowAnim);
        // The delay is in milliseconds. If the toast was already removed by a later show, this
        // cancel finds no parent and returns.
        ThreadUtil.runOnUI(this::cancel, time);
    }
}
