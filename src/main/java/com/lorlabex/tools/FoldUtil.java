/*
 * Tracks the fold posture of the current activity's window through Jetpack WindowManager and
 * pushes it to registered callbacks as JSON text holding the window width, height and a state of
 * CLOSE, HALF_OPENED or OPENED. One shared instance exists. register lazily binds a layout
 * listener to whatever activity KGTools reports, re-binds it when that activity changes, and
 * replays the last known state to each new callback. Each layout change stores the new state and
 * notifies the callbacks under the map's lock. When the WindowManager classes are absent, register
 * and unregister do nothing.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;
import androidx.window.layout.WindowMetricsCalculator;

import com.lorlabex.tools.callback.ICallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 安卓折叠屏相关工具
 *
 */
public class FoldUtil {
    private static final String TAG = "sdk-log-foldUtil";

    /**
     * Created when the class loads, so the androidx check runs once.
     */
    private static final FoldUtil sInstance = new FoldUtil();

    /**
     * 当前折叠状态：CLOSE、HALF_OPENED、OPENED
     */
    private String mState;

    /**
     * 折叠屏Jetpack Window Manager 是否存在引用
     */
    private boolean mHasAndroidxWindow;

    private WindowInfoTrackerCallbackAdapter mWindowInfoTracker;

    /**
     * The activity the listener is bound to; init compares it by identity to decide whether to
     * re-bind.
     */
    private Activity mActivity;

    /**
     * Kept so the same listener object can be removed from the tracker when moving to another
     * activity.
     */
    private Consumer<WindowLayoutInfo> mListener;

    /**
     * Keyed by caller-chosen names; registering a key again replaces its callback. Also the lock
     * for register, unregister and notification.
     */
    private final HashMap<String, ICallback<String>> mCallbacks = new HashMap<>();


    private FoldUtil() {
        checkHasAndroidxWindow();
    }

    private String buildBackData(String state) {
        Activity activity = KGTools.getActivity();
        // Bounds are measured for the activity KGTools reports now. Example: a flat 1080x2400
        // window gives width 1080, height 2400 and state OPENED.
        Rect bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(activity).getBounds();

        JSONObject data = new JSONObject();
        JsonUtil.put(data, "width", bounds.width());
        JsonUtil.put(data, "height", bounds.height());
        JsonUtil.put(data, "state", state);

        String dataStr = data.toString();
        KGLog.d_F(TAG, "FoldUtil.buildBackData: {0}", dataStr);
        return dataStr;
    }

    /**
     * 检查是否存在androidx窗口对象
     */
    private void checkHasAndroidxWindow() {
        try {
            // Loading by name throws when the androidx window classes are not on the classpath;
            // catching Throwable also covers linkage errors.
            Class.forName("androidx.window.java.layout.WindowInfoTrackerCallbackAdapter");
            mHasAndroidxWindow = true;
        } catch (Throwable e) {
            Log.e(TAG, "FoldUtil.checkHasAndroidxWindow fail", e);
            mHasAndroidxWindow = false;
        }
    }

    public static FoldUtil get() {
        return sInstance;
    }

    /**
     * Binds the listener to the current activity, moving it from an earlier one.
     */
    private void init() {
        if (!mHasAndroidxWindow) {
            return;
        }

        Activity activity = KGTools.getActivity();
        // The same activity means the listener is already attached; returning here keeps it from
        // being added twice.
        if (activity == mActivity) {
            return;
        }
        if (null != mWindowInfoTracker) {
            // The old listener is detached before the tracker and listener are replaced, so only
            // the newest activity reports changes.
            mWindowInfoTracker.removeWindowLayoutInfoListener(mListener);
        }

        mActivity = activity;
        mWindowInfoTracker = new WindowInfoTrackerCallbackAdapter(WindowInfoTracker.getOrCreate(activity));

        KGLog.d(TAG, "----- init.addWindowLayoutInfoListener -----");
        // Updates arrive on ThreadUtil.executor(). The state stays CLOSE unless a folding feature
        // reports HALF_OPENED or FLAT, and the first such feature decides; a device with no fold
        // reports CLOSE.
        mWindowInfoTracker.addWindowLayoutInfoListener(activity, ThreadUtil.executor(), mListener = windowLayoutInfo -> {
            List<DisplayFeature> displayFeatures = windowLayoutInfo.getDisplayFeatures();
            KGLog.d_F(TAG, ">> WindowInfoTracker.displayFeatures: {0}", displayFeatures);

            String state = "CLOSE";
            for (DisplayFeature feature : displayFeatures) {
                if (feature instanceof FoldingFeature) {
                    KGLog.d(TAG, "----- 检测到折叠屏 -----");
                    FoldingFeature foldingFeature = (FoldingFeature) feature;
                    FoldingFeature.State fstate = foldingFeature.getState();
                    if (fstate == FoldingFeature.State.HALF_OPENED) {
                        state = "HALF_OPENED";
                        break;
                    } else if (fstate == FoldingFeature.State.FLAT) {
                        state = "OPENED";
                        break;
                    }
                }
            }
            mState = state;
            notifyStateChanged(state);
        });
    }

    private void notifyStateChanged(String state) {
        // Callbacks run while this lock is held. They are iterated from a copy, so a callback may
        // unregister or register a key.
        synchronized (mCallbacks) {
            Collection<ICallback<String>> callbacks = new ArrayList<>(mCallbacks.values());
            // With no callbacks the JSON is not built, which skips a window metrics query.
            if (callbacks.isEmpty()) {
                return;
            }
            String data = buildBackData(state);
            for (ICallback<String> callback : callbacks) {
                if (null == callback) {
                    continue;
                }
                callback.callback(data);
            }
        }
    }

    /**
     * init runs before storing, so the listener exists. If a state is already known, the new
     * callback gets it at once under the lock, so no notification runs in between. A null callback
     * is stored but never called.
     */
    public void register(String key, ICallback<String> callback) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "FoldUtil.register: key cannot be empty");
            return;
        }
        if (!mHasAndroidxWindow) {
            return;
        }
        init();

        synchronized (mCallbacks) {
            mCallbacks.put(key, callback);

            String state = mState;
            if (null != callback && !TextUtils.isEmpty(state)) {
                callback.callback(buildBackData(state));
            }
        }
    }

    /**
     * Removing an unknown key does nothing; the window listener stays attached even when the map
     * becomes empty.
     */
    public void unregister(String key) {
        if (TextUtils.isEmpty(key)) {
            Log.w(TAG, "FoldUtil.unregister: key cannot be empty");
            return;
        }
        if (!mHasAndroidxWindow) {
            return;
        }
        synchronized (mCallbacks) {
            mCallbacks.remove(key);
        }
    }

}
