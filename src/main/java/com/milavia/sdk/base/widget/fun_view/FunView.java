/*
 * Provides a base class for single custom views that take part in FunViewManager. It registers the
 * view when it is attached and removes it when it is detached. It also keeps attached and detached
 * flags and exposes onAttached, onDetached and onPause hooks for subclasses. The sizing helpers
 * all delegate to a FunSizeAdapter that is set through setAxureSize or setSizeAdapter. The
 * self-type T lets each fluent setter return the concrete subclass.
 */
package com.milavia.sdk.base.widget.fun_view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.interfaces.IFunView;

/**
 * 自定义view, 支持销毁,以及自适应尺寸
 *
 */
public class FunView<T extends FunView<T>> extends View implements IFunView {
    private OnFunViewCloseListener mCloseListener;
    private String mViewId, mGroupId;
    private FunSizeAdapter mSizeAdapter;
    /**
     * init starts these as not attached, detached and not cancelable.
     */
    private boolean mIsAttached, mIsDetached, mIsCancelable;

    public FunView(Context context) {
        super(context);
        init();
    }

    public FunView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FunView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 关闭当前界面
     */
    @Override
    public void closeCurrentView() {
        // Removal is posted, so it happens after the current event, such as a click on this view,
        // has finished dispatching.
        post(() -> {
            //跳转回当前activity
            final ViewParent parent = getParent();
            // A view that has no ViewGroup parent is not removed, but the listener is still
            // notified.
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }

            if (mCloseListener != null) {
                mCloseListener.onClosed(viewImpl());
            }
        });
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchSaveInstanceState(container);
        //保存当前信息
        onPause();
    }

    /**
     * 获取分组ID
     *
     * @return 分组ID
     */
    @Override
    public String getGroupId() {
        return mGroupId;
    }

    /**
     * 获取相应式尺寸帮助类
     *
     * @return 控件尺寸帮助类
     */
    @Override
    public FunSizeAdapter getSizeAdapter() {
        return mSizeAdapter;
    }

    /**
     * 获取当前控件Id
     *
     * @return 控件Id
     */
    @Override
    public String getViewId() {
        // Without an explicit id, the class name is used and kept for later calls.
        if (mViewId == null) {
            //根据类名取
            mViewId = getClass().getName();
        }
        return mViewId;
    }

    @Override
    public void hideGone() {
        setVisibility(View.GONE);
    }

    @Override
    public void hideInvisible() {
        setVisibility(View.INVISIBLE);
    }

    private void init() {
        mIsAttached = false;
        mIsDetached = true;
        mIsCancelable = false;
        // The logging-only listener makes the view clickable, so taps on it are consumed instead
        // of reaching whatever lies behind it.
        setOnClickListener(v -> FunLog.d("[FPView] ignore this click, [{0} # {1}]", mGroupId, mViewId));
    }

    /**
     * 判断当前视图是否已经挂载
     *
     * @return 是否挂载
     */
    @Override
    public boolean isAttached() {
        return mIsAttached;
    }

/**
 * ================================================================
 * 生命周期同步回调函数
 * <p>
 * ================================================================
 */

    /**
     * 判断控件是否支持点击空白消除
     *
     * @return 是否支持
     */
    @Override
    public boolean isCancelable() {
        return mIsCancelable;
    }

    /**
     * 判断当前页面是否已经销毁
     *
     * @return 是否销毁
     */
    @Override
    public boolean isDetached() {
        return mIsDetached;
    }

    protected void onAttached() {
    }

    /**
     * 控件挂载到窗口时回调
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration with FunViewManager happens before the hook and the flag updates.
        FunViewManager.add(this);

        // onAttached runs before the flags change, so isAttached() still returns false inside it.
        // FunViewGroup does the reverse.
        onAttached();

        mIsAttached = true;
        mIsDetached = false;
    }

    protected void onDetached() {
    }

    /**
     * 控件销毁时执行
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FunViewManager.remove(this);

        // onDetached likewise runs while isAttached() still returns true.
        onDetached();

        mIsAttached = false;
        mIsDetached = true;
    }

    protected void onPause() {
    }

    @Override
    public float realScale() {
        // This and the other size helpers throw NullPointerException if no adapter has been set
        // yet.
        return mSizeAdapter.realScale();
    }

    @Override
    public int realSize(float dimen) {
        return mSizeAdapter.realSize(dimen);
    }

    @Override
    public float realSizeF(float dimen) {
        return mSizeAdapter.realSizeF(dimen);
    }

    @Override
    public int scHeight() {
        return mSizeAdapter.scHeight();
    }

    @Override
    public int scWidth() {
        return mSizeAdapter.scWidth();
    }

    @Override
    public void setAxureSize(int axureWidth, int axureHeight) {
        // This replaces any adapter given earlier through setSizeAdapter.
        mSizeAdapter = FunSizeAdapter.obtain(axureWidth, axureHeight);
    }

    /**
     * 设置当前是否支持点击空白消除
     *
     * @param cancelable 设置是否支持
     * @return 当前控件对象
     */
    @Override
    @SuppressWarnings("unchecked")
    public T setCancelable(boolean cancelable) {
        mIsCancelable = cancelable;
        // The unchecked cast is correct only when a subclass names itself as T.
        return (T) this;
    }

    /**
     * 设置控件的分组Id
     *
     * @param groupId 分组Id
     * @param viewId  当前控件Id
     * @return 当前控件
     */
    @Override
    @SuppressWarnings("unchecked")
    public T setGroupAndViewId(String groupId, String viewId) {
        mGroupId = groupId;
        mViewId = viewId;

        return (T) this;
    }

    /**
     * 设置控件销毁监听器
     *
     * @param closeListener 监听器
     * @return 当前控件
     */
    @Override
    @SuppressWarnings("unchecked")
    public T setOnCloseListener(OnFunViewCloseListener closeListener) {
        this.mCloseListener = closeListener;
        return (T) this;
    }

    @Override
    public void setSizeAdapter(FunSizeAdapter sizeAdapter) {
        mSizeAdapter = sizeAdapter;
    }

    /**
     * 显示当前控件
     */
    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    /**
     * 获取当前控件对象
     *
     * @return 当前控件对象
     */
    @Override
    @SuppressWarnings("unchecked")
    public T viewImpl() {
        return (T) this;
    }
}
