/*
 * Turns global layout passes of the activity's decor view into keyboard show and hide events,
 * reporting a height only when it changes. register adds the layout listener and unregister
 * removes it and drops the listener.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window for the soft keyboard: whenever the visible part of the window
 * shrinks by more than a quarter of its height, the keyboard counts as shown with that height.
 */
public class KeyBoardListener {

    public interface OnKeyBoardChangeListener {

        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private final View mRootView;
    private OnKeyBoardChangeListener mListener;
    private int mKeyBoardHeight;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            mRootView.getWindowVisibleDisplayFrame(visible);
            int rootHeight = mRootView.getHeight();
            // The visible frame ends above the keyboard, so the rows below visible.bottom are what
            // it covers; e.g. root 2000 and bottom 1200 give 800.
            int hidden = rootHeight - visible.bottom;
            // Up to a quarter of the height counts as no keyboard: with root 2000, 500 or less
            // becomes 0.
            int height = hidden > rootHeight / 4 ? hidden : 0;
            // With no listener the stored height is not updated either, so after re-registering,
            // changes are measured against the last reported height.
            if (height == mKeyBoardHeight || mListener == null) {
                return;
            }
            mKeyBoardHeight = height;
            if (height > 0) {
                mListener.keyBoardShow(height);
            } else {
                // keyBoardHide always receives 0.
                mListener.keyBoardHide(height);
            }
        }
    };

    public KeyBoardListener(Activity activity) {
        mRootView = activity.getWindow().getDecorView();
    }

    public void registerKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
        mListener = listener;
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    public void unRegisterKeyBoardChangeListener() {
        mListener = null;
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }
}
