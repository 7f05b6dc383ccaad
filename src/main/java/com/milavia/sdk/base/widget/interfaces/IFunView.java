/*
 * Contract for a stacked SDK view: showing and hiding, closing with a listener, group and view
 * ids, cancelability, and sizing through a FunSizeAdapter with real-size conversions and screen
 * dimensions.
 */
package com.milavia.sdk.base.widget.interfaces;

import android.view.View;

import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * An SDK view that FunViewManager stacks over the activity content.
 */
public interface IFunView {

    interface OnFunViewCloseListener {
        void onClosed(View view);
    }

    void closeCurrentView();

    String getGroupId();

    FunSizeAdapter getSizeAdapter();

    String getViewId();

    void hideGone();

    void hideInvisible();

    boolean isAttached();

    boolean isCancelable();

    boolean isDetached();

    float realScale();

    int realSize(float dimen);

    float realSizeF(float dimen);

    int scHeight();

    int scWidth();

    void setAxureSize(int axureWidth, int axureHeight);

    /**
     * These setters return IFunView, so configuration calls can be chained.
     */
    IFunView setCancelable(boolean cancelable);

    IFunView setGroupAndViewId(String groupId, String viewId);

    IFunView setOnCloseListener(OnFunViewCloseListener closeListener);

    void setSizeAdapter(FunSizeAdapter sizeAdapter);

    void show();

    View viewImpl();
}
