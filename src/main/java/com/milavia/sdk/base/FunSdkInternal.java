/*
 * Holds the SDK's shared process state in one instance: the current activity, an application
 * context, the BI interface, a foreground flag and a map of lifecycle callbacks keyed by
 * caller-chosen objects. Each lifecycle method takes a snapshot of the callbacks and calls the
 * matching hook on each non-null entry, in HashMap order, which is unspecified. onCreated also
 * records the activity, and onResumed and onPaused flip the foreground flag before notifying.
 * Fold-state changes reach the callbacks only after init has run.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.lifecycle.FunLifecycle.ILifecycleCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FPFoldUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

final class FunSdkInternal {

    /**
     * Eager singleton; FunSdk reaches every member through this field.
     */
    static final FunSdkInternal sdk = new FunSdkInternal();

    private Activity mActivity;

    private Context mAppContext;

    private BIInterface mBiInterface;

    private boolean isAppInForeground = false;

    private boolean isGlobal = true;

    /**
     * A second put with an equal key replaces the earlier callback. Null values can be stored,
     * which is why every dispatch loop skips null entries.
     */
    private final HashMap<Object, ILifecycleCallback> mLifecycleCallbacks = new HashMap<>();

    /**
     * Returns a copy of the values, so a callback may register or unregister while the others are
     * called, or null when empty, so every caller must null-check before looping.
     */
    private Collection<ILifecycleCallback> collectLifecycleCallbacks() {
        return mLifecycleCallbacks.size() > 0 ? new ArrayList<>(mLifecycleCallbacks.values()) : null;
    }

    Activity getActivity() {
        return mActivity;
    }

    Context getAppContext() {
        // Lazy fallback: when no context was set, the activity's application context is cached on
        // first use and kept even if the activity later changes.
        if (mAppContext == null && mActivity != null) {
            mAppContext = mActivity.getApplicationContext();
        }
        return mAppContext;
    }

    public BIInterface getBiInterface() {
        return mBiInterface;
    }

    @SuppressWarnings("unused")
    public void init(JSONObject debugJson) {
        FPFoldUtil.getInstance().init();
        // The fold listener is registered under this class's name and wraps each callback in its
        // own try, so a callback that throws is logged and the rest still run. The other dispatch
        // methods here have no such guard, so an exception there stops the loop and reaches the
        // caller.
        FPFoldUtil.getInstance().registerCallback(getClass().getName(), isFold -> {
            Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
            if (lifecycleCallbacks != null) {
                for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                    if (lifecycleCallback != null) {
                        try {
                            lifecycleCallback.onFoldStateChange(isFold);
                        } catch (final Throwable throwable) {
                            FunLog.e("lifecycleCallback onFoldStateChange exception", throwable);
                        }
                    }
                }
            }
        });
    }

    Boolean isAppInForeground() {
        FunLog.d("isAppInForeground:" + isAppInForeground);
        return isAppInForeground;
    }

    @Deprecated
    public boolean isGlobal() {
        return isGlobal;
    }

    void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (final ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    void onConfigurationChanged(Configuration newConfig) {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onConfigurationChanged(newConfig);
                }
            }
        }
    }

    void onCreated(Activity activity, Bundle savedInstanceState) {
        // The activity is stored before the callbacks run, so a callback that calls getActivity
        // already sees the new one; a null argument clears it.
        mActivity = activity;
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onCreated(savedInstanceState);
                }
            }
        }
    }

    void onDestroyed() {
        // Here a throwable from any callback ends the loop silently: callbacks after it in
        // iteration order are not notified, and nothing is logged.
        try {
            Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
            if (lifecycleCallbacks != null) {
                for (final ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                    if (lifecycleCallback != null) {
                        lifecycleCallback.onDestroyed();
                    }
                }
            }
        } catch (final Throwable throwable) {
            // do nothing
        }
    }

    void onNewIntent(Intent intent) {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onNewIntent(intent);
                }
            }
        }
    }

    void onPaused() {
        // Set before notifying, so callbacks that query isAppInForeground during onPaused already
        // get false.
        isAppInForeground = false;
        FunLog.d("onPaused isAppInForeground:" + isAppInForeground);
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onPaused();
                }
            }
        }
    }

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    void onRestarted() {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onRestarted();
                }
            }
        }
    }

    void onResumed() {
        // Likewise set first, so callbacks see true during onResumed.
        isAppInForeground = true;
        FunLog.d("onResumed isAppInForeground:" + isAppInForeground);
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onResumed();
                }
            }
        }
    }

    void onStarted() {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onStarted();
                }
            }
        }
    }

    void onStopped() {
        Collection<ILifecycleCallback> lifecycleCallbacks = collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for (ILifecycleCallback lifecycleCallback : lifecycleCallbacks) {
                if (lifecycleCallback != null) {
                    lifecycleCallback.onStopped();
                }
            }
        }
    }

    void registerLifecycleCallback(final Object key, final ILifecycleCallback lifecycleCallback) {
        // Register and unregister change the map only inside a task handed to ThreadUtil.runOnUI.
        // A dispatch that has already taken its snapshot is not affected by the change.
        ThreadUtil.runOnUI(() -> mLifecycleCallbacks.put(key, lifecycleCallback));
    }

    void setActivity(Activity activity) {
        mActivity = activity;
    }

    void setAppContext(Context context) {
        // An Activity is a ContextThemeWrapper, so passing an activity or a service stores its
        // application context instead of the component itself. Any other context is stored as
        // given. A null argument is stored too, which lets getAppContext derive a context from the
        // activity again.
        if (context instanceof ContextThemeWrapper
                || context instanceof Service) {
            mAppContext = context.getApplicationContext();
        } else {
            mAppContext = context;
        }
    }

    public void setBiInterface(BIInterface biInterface) {
        mBiInterface = biInterface;
    }

    @Deprecated
    public void setGlobal(boolean global) {
        isGlobal = global;
    }

    void unregisterLifecycleCallback(Object key) {
        // Removing an unknown key does nothing; removal goes through the same ThreadUtil.runOnUI
        // path as registration.
        ThreadUtil.runOnUI(() -> mLifecycleCallbacks.remove(key));
    }

}
