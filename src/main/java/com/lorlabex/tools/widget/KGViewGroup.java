/*
 * A RelativeLayout base for in-activity windows. It passes itself to KGWindowManager.add when
 * attached and to KGWindowManager.remove when detached, as long as mIsAddToWindowManager is set.
 * It tracks its detached state and exposes group, identifier, clear, cancel and back-through flags
 * through INativeWindow. Subclasses hook in through doFirst, onAttached, onDetached, onDestroy and
 * onPause, and closing posts a removal task to the view's own queue.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;

public class KGViewGroup extends RelativeLayout implements INativeWindow {

    protected final Activity mAct;

    protected boolean isLandscape;

    /** 控件显示组名 */
    private String mGroup;

    /** 控件标识 */
    private String mIdentifier;

    /** 加入管理器标识 */
    private boolean mIsAddToWindowManager;

    /** 是否能关闭 */
    private boolean mCanClear = true;

    /** 屏蔽点击事件,避免点击穿透到底层的View */
    private View.OnClickListener mIgnoreClick;

    /** 是否可取消 */
    private boolean mCancelable = true;

    /** 是否已经分离 */
    private boolean mDetached = true;

    /** 返回穿透 */
    private boolean mBackPressedThrough = false;

    /** 关闭当前窗口的任务 */
    private Runnable mCloseCurrentWindow;

    public KGViewGroup(Activity act) {
        super(act);
        mAct = act;
        // doFirst runs inside the super constructor chain, so an override sees mAct but not the
        // subclass's own fields, which are assigned only after this constructor returns.
        doFirst();
        init();
    }

    private void init() {
        // Manager registration is on by default; to opt out, call setIsAddToWindowManager(false)
        // after construction but before the view is attached.
        mIsAddToWindowManager = true;
        mIgnoreClick = v -> KGLog.v("[sdk-log-tools]", "KGViewGroup::init > click view, ignore this event");
        // Setting a click listener also makes the layout clickable, so taps on empty areas are
        // consumed here.
        setOnClickListener(mIgnoreClick);
    }

    @Override
    public void closeCurrentWindow() {
        // The default removal task is built lazily only when none exists, so a runnable given to
        // setOnCloseCurrentWindow takes precedence over it.
        if (mCloseCurrentWindow == null) {
            mCloseCurrentWindow = () -> {
                ViewParent parent = KGViewGroup.this.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(getRealView());
                }
            };
        }
        // Posting runs removal later on the UI thread instead of detaching the view during the
        // event that asked to close it.
        post(mCloseCurrentWindow);
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        // onPause fires each time the framework saves this hierarchy's state, after the children
        // have saved theirs.
        onPause();
    }

    protected void doFirst() {
        isLandscape = UIUtil.isHorScreen(mAct);
    }

    protected View.OnClickListener getIgnoreClickListener() {
        return mIgnoreClick;
    }

    @Override
    public ViewGroup getRealView() {
        return this;
    }

    @Override
    public String getWindowGroup() {
        return mGroup;
    }

    @Override
    public String getWindowIdentifier() {
        // Falls back to the runtime class name, so instances of the same subclass share an
        // identifier unless one is set.
        if (mIdentifier == null) {
            /* 默认使用组件类名 */
            mIdentifier = this.getClass().getName();
        }
        return mIdentifier;
    }

    @Override
    public boolean isBackPressedThrough() {
        return mBackPressedThrough;
    }

    @Override
    public boolean isCanClear() {
        return mCanClear;
    }

    @Override
    public boolean isCancelable() {
        return mCancelable;
    }

    @Override
    public boolean isDetached() {
        return mDetached;
    }

    protected void onAttached() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIsAddToWindowManager) {
            KGWindowManager.add(KGViewGroup.this);
        }
        // Cleared before onAttached so the hook already sees isDetached() as false.
        mDetached = false;
        onAttached();
    }

    @Override
    public void onBackPressed() {
        // Closes unconditionally; mCancelable is not consulted here.
        closeCurrentWindow();
    }

    /**
     * use onDetached()
     */
    @Deprecated
    protected void onDestroy() {
    }

    protected void onDetached() {
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag and hooks run before super detaches and before manager removal; the deprecated
        // onDestroy still fires after onDetached for older overrides.
        mDetached = true;

        onDetached();
        onDestroy();

        super.onDetachedFromWindow();

        // Keep the flag unchanged between attach and detach so add and remove stay paired.
        if (mIsAddToWindowManager) {
            KGWindowManager.remove(KGViewGroup.this);
        }
    }

    protected void onPause() {
    }

    @Override
    public void setBackPressedThrough(boolean deliver) {
        mBackPressedThrough = deliver;
    }

    @Override
    public void setCanClear(boolean canClear) {
        mCanClear = canClear;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    @Override
    public void setIsAddToWindowManager(boolean is) {
        mIsAddToWindowManager = is;
    }

    @Override
    public void setOnCloseCurrentWindow(Runnable r) {
        mCloseCurrentWindow = r;
    }

    @Override
    public void setWindowGroup(String group) {
        mGroup = group;
    }

    @Override
    public void setWindowGroupAndId(String group, String identifier) {
        mGroup = group;
        mIdentifier = identifier;
    }

    @Override
    public void setWindowIdentifier(String identifier) {
        mIdentifier = identifier;
    }
}
