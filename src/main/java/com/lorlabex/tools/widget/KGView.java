/*
 * Base full-screen window view for the SDK, implementing INativeWindow's group, identifier, cancel
 * and back-press flags. On attach, it registers itself with KGWindowManager and runs onAttached.
 * On detach, it runs onDetached and onDestroy and then unregisters, unless
 * setIsAddToWindowManager(false) was called. Closing posts a runnable that, by default, removes
 * the view from its parent. That removal triggers the detach path.
 */
package com.lorlabex.tools.widget;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.UIUtil;

public class KGView extends View implements INativeWindow {

    /**
     * mDetached starts true and only becomes false after the first attach completes.
     */
    private boolean              mCanClear              = true;
    private boolean              mCancelable            = true;
    private boolean              mIsAddToWindowManager;
    private String               mGroup;
    private String               mIdentifier;
    private boolean              mDetached              = true;
    private boolean              mBackPressedThrough    = false;
    private Runnable             mCloseCurrentWindow;
    private View.OnClickListener mIgnoreClick;

    @Override
    public String getWindowGroup() {
        return mGroup;
    }

    @Override
    public void setWindowGroup(String mGroup) {
        this.mGroup = mGroup;
    }

    @Override
    public String getWindowIdentifier() {
        // When no identifier was set, or it was set back to null, the concrete class name is used.
        // Subclasses therefore get distinct default ids.
        if (mIdentifier == null) {
            mIdentifier = this.getClass().getName();
        }
        return mIdentifier;
    }

    @Override
    public void setWindowIdentifier(String identifier) {
        this.mIdentifier = identifier;
    }

    @Override
    public void setWindowGroupAndId(String group, String identifier) {
        this.mGroup = group;
        this.mIdentifier = identifier;
    }


    @Override
    public boolean isDetached() {
        return mDetached;
    }

    @Override
    public void setOnCloseCurrentWindow(Runnable runnable) {
        mCloseCurrentWindow = runnable;
    }

    @Override
    public void closeCurrentWindow() {
        if (null == mCloseCurrentWindow) {
            mCloseCurrentWindow = () -> {
                ViewParent viewParent = getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) viewParent;
                    viewGroup.removeView(getRealView());
                }
            };
        }
        post(mCloseCurrentWindow);
    }

    @Override
    public boolean isCanClear() {
        return mCanClear;
    }

    @Override
    public void setCanClear(boolean canClear) {
        this.mCanClear = canClear;
    }

    @Override
    public boolean isCancelable() {
        return mCancelable;
    }

    @Override
    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }


    @Override
    public void setIsAddToWindowManager(boolean added) {
        mIsAddToWindowManager = added;
    }

    @Override
    public View getRealView() {
        return this;
    }

    @Override
    public boolean isBackPressedThrough() {
        return mBackPressedThrough;
    }

    @Override
    public void setBackPressedThrough(boolean through) {
        mBackPressedThrough = through;
    }

    @Override
    public void onBackPressed() {
        closeCurrentWindow();
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        onPause();
    }

    private final Activity mAct;
    protected     boolean  isLandscape;

    public KGView(Activity activity) {
        super(activity);
        mAct = activity;
        // doFirst runs before init so subclasses can override it to read isLandscape or other
        // setup before the click listener is installed.
        doFirst();
        init();
    }

    protected void doFirst() {
        isLandscape = UIUtil.isHorScreen(mAct);
    }


    private void init() {
        mIsAddToWindowManager = true;
        // Setting a click listener makes the view clickable, so taps on the window are consumed
        // here and logged, not passed to the views below.
        setOnClickListener(mIgnoreClick = v -> KGLog.v("[sdk-log-tools]", "KGView::init > click view, ignore this event"));
    }

    protected View.OnClickListener getIgnoreClickListener() {
        return mIgnoreClick;
    }

    protected void onPause() {}

    @Deprecated
    protected void onDestroy() {}

    protected void onAttached() {}

    protected void onDetached() {}

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens before onAttached, so the hook can already find this window through
        // KGWindowManager.
        if (mIsAddToWindowManager) {
            KGWindowManager.add(this);
        }
        onAttached();
        mDetached = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag is set first, so the hooks and manager removal all see the window as detached.
        // Unregistering comes after super, as the last step.
        mDetached = true;
        onDetached();
        onDestroy();
        super.onDetachedFromWindow();
        if (mIsAddToWindowManager) {
            KGWindowManager.remove(this);
        }
    }
}
