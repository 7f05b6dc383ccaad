/*
 * Keeps a process-wide, ordered registry of INativeWindow instances in one static list, where the
 * last entry counts as the top of the window stack. Windows join through add and leave through
 * remove, and bringToFront moves an entry to the end. Lookup, close, show and hide calls scan from
 * the end, so the newest match is met first. isConsumeBackPressed uses the same order to send a
 * back press to the topmost visible window. add, remove, bringToFront, cleanAllNativeWindow,
 * getNativeWindowCount and isConsumeBackPressed hold the class lock, while the other methods read
 * the list without it.
 */
package com.lorlabex.tools;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.tools.widget.INativeWindow;

import java.util.ArrayList;

public class KGWindowManager {

    /**
     * Insertion order is stack order, so index size()-1 is the top. Duplicates are not rejected,
     * and a window added twice takes two slots.
     */
    private static final ArrayList<INativeWindow> MANAGER = new ArrayList<>();

    /** 添加一个窗口实例到管理器中 */
    public static synchronized void add(INativeWindow nativeWindow) {
        MANAGER.add(nativeWindow);
        if (KGLog.isLogV()) {
            // The guard means the message is only concatenated when verbose logging is on.
            KGLog.v("[sdk-log-tools]", "[KGWindowManager|add]==> add window: " + nativeWindow.getWindowGroup()
                    + "&" + nativeWindow.getWindowIdentifier());
        }
    }

    /** 将 nativeWindow 对应的窗口设置到窗口栈的顶部, 如果此前未被 add 进来, 则什么都不会做。<br>
     * 注意: 此方法会影响回退键的判断。<br>
     * 注意: 4.4 以下的设备使用时会额外请求父布局重新布局和重绘,
     * 应避免在 4.4 以下的设备上频繁调用此函数。
     */
    public static synchronized void bringToFront(INativeWindow nativeWindow) {
        // ArrayList.remove(Object) returns true only when an equal entry was present, so a window
        // that was never added is left alone. Re-adding puts it at the end, which is the top that
        // isConsumeBackPressed checks first. With duplicates, only the first occurrence moves.
        if (MANAGER.remove(nativeWindow)) {
            MANAGER.add(nativeWindow);
            // Also raises the view inside its parent, so drawing order follows the list order.
            nativeWindow.getRealView().bringToFront();
            /*
             * sdk 版本小于 19 时，需要手动让父布局重新布局并重绘。
             * */
            if (Build.VERSION.SDK_INT < 19) {
                // Below API 19 the parent is asked to lay out and redraw explicitly, so each call
                // here costs a layout pass on those devices.
                ViewGroup vgParent = (ViewGroup) nativeWindow.getRealView().getParent();
                vgParent.requestLayout();
                vgParent.invalidate();
            }
        }
    }

    /** 清理所有标记为 isCanClear = true 的窗口 */
    public static synchronized void cleanAllNativeWindow() {
        // Walking from the last index down means that if closeCurrentWindow removes the current
        // entry, the entries still to visit keep their indices.
        for (int count = MANAGER.size() - 1; count >= 0; count--) {
            if (MANAGER.get(count).isCanClear()) {
                MANAGER.get(count).closeCurrentWindow();
            }
        }
    }

    /** 关闭指定的 nativeWindow 窗口，为 null 时只输出日志 */
    public static void closeWindow(INativeWindow nativeWindow) {
        if (nativeWindow != null) {
            if (KGLog.isLogV()) {
                KGLog.v("[sdk-log-tools]", "[KGWindowManager|closeWindow|window]==> close "
                        + nativeWindow.getWindowGroup() + "&" + nativeWindow.getWindowIdentifier());
            }
            // This method does not itself remove the window from MANAGER.
            nativeWindow.closeCurrentWindow();
        } else {
            KGLog.v("[sdk-log-tools]", "[KGWindowManager|closeWindow]==> window is null");
        }
    }

    /** 关闭指定 Class 名的窗口(都关闭) */
    public static void closeWindow(Class<? extends INativeWindow> clz) {
        // The full class name is the identifier, so only windows whose getWindowIdentifier returns
        // exactly clz.getName() are closed, and every such match is closed.
        final String id = clz.getName();
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            INativeWindow closeWindow = MANAGER.get(index);
            if (id.equals(closeWindow.getWindowIdentifier())) {
                closeWindow.closeCurrentWindow();
                if (KGLog.isLogV()) {
                    KGLog.v("[sdk-log-tools]", "[KGWindowManager|closeWindow|cls]==> "
                            + closeWindow.getWindowGroup() + "&" + id);
                }
            }
        }
    }

    /** 关闭指定 windowId 对应的窗口(都关闭) */
    public static void closeWindow(String windowId) {
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            INativeWindow closeWindow = MANAGER.get(index);
            // equals is called on the stored identifier, so a null windowId matches no window.
            if (closeWindow.getWindowIdentifier().equals(windowId)) {
                closeWindow.closeCurrentWindow();
                if (KGLog.isLogV()) {
                    KGLog.v("[sdk-log-tools]", "[KGWindowManager|closeWindow|id]==> "
                            + closeWindow.getWindowGroup() + "&" + windowId);
                }
            }
        }
    }

    /** 关闭符合 group 和 windowId 的所有窗口，行为同上。
     * @param group 所在的 group
     * @param windowId nativeWindow 的标识符，一般来说建议传 nativeWindow 窗口的完整类名 */
    public static void closeWindow(String group, String windowId) {
        // Either argument being null ends the call with a warning, and nothing is closed.
        if (null == group || null == windowId) {
            KGLog.w("[sdk-log]", "[KGWindowManager|closeWindow]==> group is null or windowId is null");
            return;
        }
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            INativeWindow closeWindow = MANAGER.get(index);
            // Both keys must match. For example, group "g" with id "w" leaves a window in "g" with
            // id "x" open.
            if (group.equals(closeWindow.getWindowGroup())) {
                if (windowId.equals(closeWindow.getWindowIdentifier())) {
                    closeWindow.closeCurrentWindow();
                    if (KGLog.isLogI()) {
                        KGLog.i("[sdk-log]", "[KGWindowManager|closeWindow]==> close " + group + "&" + windowId);
                    }
                }
            }
        }
    }

    /** 关闭指定 group 下的所有窗口 */
    public static void closeWindowsByGroup(String group) {
        if (null == group) {
            KGLog.w("[sdk-log]", "[KGWindowManager|closeWindowsByGroup]==> group is null");
            return;
        }
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            INativeWindow closeWindow = MANAGER.get(index);
            if (group.equals(closeWindow.getWindowGroup())) {
                closeWindow.closeCurrentWindow();
                // Logs once for each window closed, not once for the group.
                KGLog.i("[sdk-log]", "[KGWindowManager|closeWindowsByGroup]==> close group: ", group);
            }
        }
    }

    /** @param clz 窗口的 Class, 以其完整类名作为窗口标识符查找
     * @param <T> 窗口类型
     * */
    @SuppressWarnings("unchecked")
    public static <T extends INativeWindow> T getNativeWindow(Class<T> clz) {
        final String id = clz.getName();
        // Scanning from the end returns the most recently added match. If nothing matches, the
        // result is null.
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            INativeWindow nativeWindow = MANAGER.get(index);
            if (id.equals(nativeWindow.getWindowIdentifier())) {
                // The cast is unchecked, so a T that does not fit the stored window fails with
                // ClassCastException at the caller's assignment.
                return (T) nativeWindow;
            }
        }
        return null;
    }

    /** @param windowId 窗口唯一标识符（一般来说要传完整类名）
     * @param <T> 窗口类型
     * */
    @SuppressWarnings("unchecked")
    public static <T extends INativeWindow> T getNativeWindow(String windowId) {
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            INativeWindow nativeWindow = MANAGER.get(index);
            if (nativeWindow.getWindowIdentifier().equals(windowId)) {
                return (T) nativeWindow;
            }
        }
        return null;
    }

    /** 获取当前已被添加进来并且显示(visible = VISIBLE)的 NativeWindow 数量 */
    public static synchronized int getNativeWindowCount() {
        int size = 0;
        // Counts by the visibility of getRealView, not by membership, so registered windows that
        // are INVISIBLE or GONE are left out.
        for (INativeWindow window : MANAGER) {
            View windowView = window.getRealView();
            if (windowView.getVisibility() == View.VISIBLE) {
                size++;
            }
        }
        return size;
    }

    /** 隐藏指定 windowId 所在的窗口
     * @param windowId 窗口唯一标识符（一般来说要传完整类名）
     * */
    public static void hideWindow(String windowId) {
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            INativeWindow closeWindow = MANAGER.get(index);
            if (closeWindow.getWindowIdentifier().equals(windowId)) {
                // Only windows that are themselves Views get hidden. Others are skipped without a
                // log.
                if (closeWindow instanceof View) {
                    ((View) closeWindow).setVisibility(View.GONE);
                    if (KGLog.isLogV()) {
                        KGLog.v("[sdk-log-tools]", "[KGWindowManager|hideWindow|id]==> "
                                + closeWindow.getWindowGroup() + "&" + windowId);
                    }
                }
            }
        }
    }

    /** 设置指定 group 下的所有窗口为隐藏状态(visible = GONE)
     * @param group 窗口标签
     * */
    public static void hideWindowByGroup(String group) {
        try {
            // TextUtils.isEmpty rejects both null and "".
            if (TextUtils.isEmpty(group)) {
                KGLog.w("[sdk-log]", "[KGWindowManager|hideWindowByGroup]==> group is null");
                return;
            }
            for (int index = MANAGER.size() - 1; index >= 0; index--) {
                INativeWindow closeWindow = MANAGER.get(index);
                if (group.equals(closeWindow.getWindowGroup())) {
                    if (closeWindow instanceof View) {
                        ((View) closeWindow).setVisibility(View.GONE);
                        if (KGLog.isLogV()) {
                            KGLog.v("[sdk-log-tools]", "[KGWindowManager|hideWindowByGroup]==> "
                                    + closeWindow.getWindowGroup());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Any Throwable during the scan is only logged, so windows handled before the failure
            // stay hidden.
            KGLog.d("[sdk-log]", "[KGWindowManager|hideWindowByGroup]==> " + group);
        }
    }

    /** 返回值表示返回键事件是否被最上层显示的窗口消耗 */
    public synchronized static boolean isConsumeBackPressed() {
        // With no windows registered, the back press is not consumed.
        if (MANAGER.isEmpty()) return false;
        INativeWindow nativeWindow = null;
        /* 从后面找到最前面的显示的窗口 */
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            INativeWindow closeWindow = MANAGER.get(index);
            View windowView = closeWindow.getRealView();
            // For a list [A visible, B gone], the scan skips B and picks A. If every window is
            // hidden, nothing consumes the press.
            if (windowView.getVisibility() == View.VISIBLE) {
                nativeWindow = closeWindow;
                break;
            }
        }
        if (nativeWindow == null) return false;

        // A pass-through window lets the press reach the caller, even though it is the top visible
        // window.
        if (nativeWindow.isBackPressedThrough()) {
            return false;
        }

        // A window that is not cancelable still makes this return true, so the back press is
        // swallowed without onBackPressed being called.
        if (nativeWindow.isCancelable()) {
            nativeWindow.onBackPressed();
        } else {
            KGLog.v("[sdk-log-tools]", "[KGWindowManager|isConsumeBackPressed]==> this window cannot be canceled: "
                    , nativeWindow.getWindowIdentifier());
        }
        return true;
    }

    /** 当前管理器中是否包含特定 group 的 NativeWindow 实例 */
    public static boolean isContainsGroup(String group) {
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            // equals is called on group, so group must be non-null.
            if (group.equals(MANAGER.get(index).getWindowGroup())) {
                return true;
            }
        }
        return false;
    }

    /** 从管理器中移除一个窗口实例 */
    public static synchronized void remove(INativeWindow nativeWindow) {
        // Removes only the first equal entry. The log is written even when the window was not in
        // the list.
        MANAGER.remove(nativeWindow);
        if (KGLog.isLogV()) {
            KGLog.v("[sdk-log-tools]", "[KGWindowManager|remove]==> remove window: "
                    + nativeWindow.getWindowGroup() + "&" + nativeWindow.getWindowIdentifier());
        }
    }

    /** 设置指定 windowId 所在的窗口为显示状态(visible = VISIBLE) */
    public static void showWindow(String windowId) {
        for (int index = MANAGER.size() - 1; index >= 0; index--) {
            INativeWindow closeWindow = MANAGER.get(index);
            if (closeWindow.getWindowIdentifier().equals(windowId)) {
                // Like hideWindow, this only acts on windows that are themselves Views.
                if (closeWindow instanceof View) {
                    ((View) closeWindow).setVisibility(View.VISIBLE);
                    if (KGLog.isLogV()) {
                        KGLog.v("[sdk-log-tools]", "[KGWindowManager|hideWindow|id]==> "
                                + closeWindow.getWindowGroup() + "&" + windowId);
                    }
                }
            }
        }
    }

    /** 设置指定 group 下的所有窗口为显示状态(visible = VISIBLE)
     * @param group 窗口标签
     * */
    public static void showWindowByGroup(String group) {
        try {
            // An empty or null group returns early after a warning.
            if (TextUtils.isEmpty(group)) {
                KGLog.w("[sdk-log]", "[KGWindowManager|showWindowByGroup]==> group is null");
                return;
            }
            for (int index = MANAGER.size() - 1; index >= 0; index--) {
                INativeWindow closeWindow = MANAGER.get(index);
                if (group.equals(closeWindow.getWindowGroup())) {
                    if (closeWindow instanceof View) {
                        ((View) closeWindow).setVisibility(View.VISIBLE);
                        if (KGLog.isLogV()) {
                            KGLog.v("[sdk-log-tools]", "[KGWindowManager|showWindowByGroup]==> "
                                    + closeWindow.getWindowGroup());
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // A failure mid-scan is only logged, and windows shown before it stay visible.
            KGLog.d("[sdk-log]", "[KGWindowManager|showWindowByGroup]==> " + group);
        }
    }
}
