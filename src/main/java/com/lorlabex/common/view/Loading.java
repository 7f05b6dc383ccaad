/*
 * Loading indicator kept as a single window. The static show and hide calls post their work to the
 * UI thread, where showInner either builds a LoadingImpl or reuses the one KGWindowManager already
 * holds. Position comes from left and top given as fractions of the screen size, and the size
 * falls back to defaultSize when none is given. hide closes the LoadingImpl window through
 * KGWindowManager.
 */
package com.lorlabex.common.view;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.lorlabex.common.view.impl.LoadingImpl;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.widget.KGView;

import kg.sdk.common.view.Version;

public abstract class Loading extends KGView {

    static {
        Version.print();
    }

    protected long duration;

    public static void hide() {
        KGLog.i("[sdk-log]", "Loading.hide");
        ThreadUtil.runOnUI(() -> KGWindowManager.closeWindow(LoadingImpl.class));
    }

    public static void show(float left, float top, long duration) {
        KGLog.i_F("[sdk-log]", "Loading.show l:{0}, t:{1}, d:{3}", left, top, duration);
        // Passes size 0, so showInner falls back to defaultSize.
        ThreadUtil.runOnUI(() -> showInner(left, top, 0, duration));
    }

    public static void show(float left, float top, int size, long duration) {
        KGLog.i_F("[sdk-log]", "Loading.show l:{0}, t:{1}, d:{3}", left, top, duration);
        ThreadUtil.runOnUI(() -> showInner(left, top, size, duration));
    }

    private static void showInner(float left, float top, int size, long duration) {
        try {
            LoadingImpl nativeWindow = KGWindowManager.getNativeWindow(LoadingImpl.class);

            // No LoadingImpl is open yet, so one is built with fresh margin layout params.
            if (nativeWindow == null) {
                nativeWindow = new LoadingImpl(KGTools.getActivity());
                if (size <= 0) {
                    size = nativeWindow.defaultSize();
                }
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
                // left and top are fractions of the screen: with left 0.5 on a screen 1080 px
                // wide, the left margin is 540.
                params.leftMargin = (int) (left * UIUtil.scWidth());
                params.topMargin = (int) (top * UIUtil.scHeight());
                nativeWindow.setLayoutParams(params);
            } else {
                // Detaches the existing window from its parent before its params are updated and
                // it is shown again.
                nativeWindow.closeCurrentWindow();
                if (size <= 0) {
                    size = nativeWindow.defaultSize();
                }
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) nativeWindow.getLayoutParams();
                params.height = size;
                params.width = size;
                params.leftMargin = (int) (left * UIUtil.scWidth());
                params.topMargin = (int) (top * UIUtil.scHeight());
                nativeWindow.setLayoutParams(params);
            }
            nativeWindow.setAnimDuration(duration);

            KGTools.showKGView(nativeWindow);
        } catch (Exception e) {
            Log.w("[sdk-log]", "[Loading.showInner] show loading failed", e);
        }
    }



    public Loading(Activity activity) {
        super(activity);

        setClickable(false);
        setLongClickable(false);
    }

    @Override
    public void closeCurrentWindow() {
        // Clears any running animation, then detaches the view from its parent if it has one; a
        // view with no parent is left as it is.
        this.clearAnimation();
        ViewParent parent = this.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            vg.removeView(this);
        }
    }

    public int realSize(float f) {
        return 0;
    }

    public long defaultAnimDuration() {
        return 0;
    }

    public int defaultSize() {
        return 0;
    }


    /**
     * showInner sets this on every show, before the view is displayed.
     */
    public void setAnimDuration(long duration) {
        this.duration = duration;
    }
}
