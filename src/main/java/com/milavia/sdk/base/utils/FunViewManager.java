/*
 * Tracks SDK overlay views (IFunView) in one static list in the order they were added and lets
 * callers find, show, hide and close them by group id and view id. Views enter through add and
 * leave through remove, and both notify every registered ViewLifecycleCallback. Lookups scan from
 * the end, so the most recently added match wins, and isConsumeBackPressed uses the same order to
 * close the topmost visible view. showView attaches a view to the current activity's content frame
 * beneath any FunToastView children.
 */
package com.milavia.sdk.base.utils;

import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.widget.interfaces.IFunView;
import com.milavia.sdk.base.widget.toast.FunToastView;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK页面管理器
 */
public final class FunViewManager {

    /***
     * 添加一个弹窗管理视图生命周期
     */
    public static void registerViewLifecycleCallbacks(ViewLifecycleCallback viewLifecycleCallback) {
        if (viewLifecycleCallback != null) {
            // Callbacks are kept in registration order with no duplicate check; one registered
            // twice is notified twice, and a single unregister removes only its first occurrence.
            LIFECYCLE_CALLBACK.add(viewLifecycleCallback);
        }
    }

    /***
     * 移除一个弹窗管理视图生命周期
     */
    public static void unregisterViewLifecycleCallbacks(ViewLifecycleCallback viewLifecycleCallback) {
        if (viewLifecycleCallback != null) {
            LIFECYCLE_CALLBACK.remove(viewLifecycleCallback);
        }
    }

    public interface ViewLifecycleCallback {
        void addView(IFunView manager);

        void removeView(IFunView manager);
    }

    private static final List<ViewLifecycleCallback> LIFECYCLE_CALLBACK = new ArrayList<>();


    /**
     * Live views, oldest first; the index order decides which view counts as topmost.
     */
    private static final ArrayList<IFunView> sManager = new ArrayList<>();

    public static synchronized void add(IFunView manager) {
        // An empty group or view id is rejected before the view is stored or any callback runs.
        FunChecker.checkNotEmpty(manager.getGroupId(), "[FunViewManager.add] groupId is empty");
        FunChecker.checkNotEmpty(manager.getViewId(), "[FunViewManager.add] viewId is empty");
        FunLog.d("[FunViewManager|add] {0}#{1}", manager.getGroupId(), manager.getViewId());
        // The view is appended before callbacks run, so a callback that looks it up through
        // getView already finds it.
        sManager.add(manager);
        for (ViewLifecycleCallback viewLifecycleCallback : LIFECYCLE_CALLBACK) {
            viewLifecycleCallback.addView(manager);
        }
    }

    /***
     * 关闭同一个分组里的所有弹窗
     */
    public static boolean closeAllView(String groupId) {
        boolean isConsumed = false;
        // Iterating from the end keeps indexes valid if closeCurrentView removes the entry from
        // sManager during the loop. groupId must be non-null because equals is called on it.
        for (int i = sManager.size() - 1; i >= 0; i--) {
            final IFunView one = sManager.get(i);
            if (groupId.equals(one.getGroupId())) {
                one.closeCurrentView();
                isConsumed = true;
            }
        }
        // True if at least one view in the group had closeCurrentView called.
        return isConsumed;
    }

    /**
     * 清理所有弹窗
     */
    public static synchronized void cleanAllViews() {
        // Closes every tracked view, newest first; this method, add and remove lock on the class.
        for (int i = sManager.size() - 1; i >= 0; i--) {
            final IFunView one = sManager.get(i);
            one.closeCurrentView();
        }
    }

    /***
     * 关闭指定分组和ID的弹窗，返回是否关闭了弹窗
     */
    public static boolean closeView(String groupId, String viewId) {
        boolean isConsumed = false;
        for (int i = sManager.size() - 1; i >= 0; i--) {
            final IFunView one = sManager.get(i);
            if (groupId.equals(one.getGroupId())
                    && viewId.equals(one.getViewId())) {
                one.closeCurrentView();
                isConsumed = true;
            }
        }
        return isConsumed;
    }

    public static boolean contains(String groupId, String viewId) {
        for (int i = sManager.size() - 1; i >= 0; i--) {
            final IFunView one = sManager.get(i);
            if (groupId.equals(one.getGroupId())
                    && viewId.equals(one.getViewId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 同组是否存在
     */
    public static boolean containsGroup(String groupId) {
        for (int i = sManager.size() - 1; i >= 0; i--) {
            final IFunView one = sManager.get(i);
            if (groupId.equals(one.getGroupId())) {
                return true;
            }
        }
        return false;
    }

    private static ViewGroup getActivityContentView() {
        // Relies on FunSdk.getActivity() returning the activity whose android.R.id.content frame
        // should host the view.
        return (ViewGroup) FunSdk.getActivity().findViewById(android.R.id.content);
    }

    /**
     * 返回一个View
     */
    public static <T extends IFunView> T getView(final String groupId, final String viewId) {
        // Returns the newest view matching both ids, or null. The cast is unchecked, so asking for
        // the wrong T fails with ClassCastException where the caller stores the result.
        for (int i = sManager.size() - 1; i >= 0; i--) {
            final IFunView one = sManager.get(i);
            if (groupId.equals(one.getGroupId())
                    && viewId.equals(one.getViewId())) {
                //noinspection unchecked
                return (T) one;
            }
        }
        return null;
    }


    /**
     * 隐藏
     */
    public static <T extends IFunView> T hideInvisible(final String groupId, final String viewId) {
        // hideInvisible, hideGone and show each resolve the view through getView and return it, or
        // return null and do nothing when no view matches.
        final T view = getView(groupId, viewId);
        if (null != view) {
            view.hideInvisible();
        }
        return view;
    }


    public static <T extends IFunView> T hideGone(final String groupId, final String viewId) {
        final T view = getView(groupId, viewId);
        if (null != view) {
            view.hideGone();
        }
        return view;
    }

    /**
     * 显示
     */
    public static <T extends IFunView> T show(final String groupId, final String viewId) {
        final T view = getView(groupId, viewId);
        if (null != view) {
            view.show();
        }
        return view;
    }

    /**
     * 返回值是否消费了Back事件,true消费，false失败
     * 比如在close的时候，再触发了关闭操作，会返回true。
     */
    public static boolean isConsumeBackPressed() {
        if (sManager.isEmpty()) {
            return false;
        }
        IFunView topManager = null;
        // Topmost is the newest entry whose view is VISIBLE; hidden views are skipped, so Back
        // reaches the next visible one beneath.
        for (int i = sManager.size() - 1; i >= 0; i--) {
            final IFunView one = sManager.get(i);
            //界面已显示
            if (one != null && (one.viewImpl().getVisibility() == View.VISIBLE)) {
                topManager = one;
                break;
            }
        }
        if (topManager == null) {//没有任何一个界面等于显示状态
            return false;
        }
        if (topManager.isCancelable()) {
            topManager.closeCurrentView();
        } else {
            FunLog.d("[FunViewManager|isConsumeBackPressed] cannot dismiss:{0}#{1}", topManager.getGroupId(), topManager.getViewId());
        }
        // Returns true even when the top view is not cancelable, so Back is consumed without
        // closing anything; only the absence of a visible view gives false.
        return true;
    }

    public static synchronized void remove(IFunView manager) {
        // Removal uses equals; removing a view not in the list still notifies every callback.
        FunLog.d("[FunViewManager|remove] {0}#{1}", manager.getGroupId(), manager.getViewId());
        sManager.remove(manager);
        for (ViewLifecycleCallback viewLifecycleCallback : LIFECYCLE_CALLBACK) {
            viewLifecycleCallback.removeView(manager);
        }
    }

    public static void showView(IFunView manager) {
        //addView
        ViewGroup.LayoutParams params = manager.viewImpl().getLayoutParams();
        // Views without layout params are given MATCH_PARENT in both directions to fill the
        // content frame.
        if (null == params) {
            params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
        }
        final ViewGroup contentView = getActivityContentView();
        // addIndex is the slot right above the last non-toast child; with children [page, dialog,
        // toast, toast] the scan stops at index 1 and the view goes in at 2, under both toasts. If
        // every child is a toast, it goes in at 0.
        int addIndex = 0;
        //从底往上遍历
        for (int i = contentView.getChildCount() - 1; i >= 0; i--) {
            final View maxNoneToastView = contentView.getChildAt(i);
            //找到非FunToastView就行了
            if (!(maxNoneToastView instanceof FunToastView)) {
                addIndex = i + 1;
                break;
            }
        }
        contentView.addView(manager.viewImpl(), addIndex, params);
    }


}
