/*
 * Process-wide dispatcher that sends Activity lifecycle events to registered callbacks and tracks
 * a global foreground flag. The host forwards each Activity event to the matching method on the
 * single instance. Each method copies the registered callbacks under the map's lock and then
 * invokes them outside it. Callbacks are stored in a map keyed by an arbitrary object, and that
 * key later unregisters them. isAppInForeground is set true by created, started, restarted and
 * resumed, and false by paused, stopped and destroyed, before the callbacks run.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.ArrayList;
import java.util.Collection;

/**
 * activity生命周期回调管理类.
 */
public class KGActivityLifecycle {

    private static KGActivityLifecycle INSTANCE;
    /**
     * Keys are chosen by the caller and matched by equals and hashCode; putting an existing key
     * replaces its callback.
     */
    private final ArrayMap<Object, ILifecycleCallback> mLifecycleCallbacks = new ArrayMap<>();

    private KGActivityLifecycle() {}

    /**
     * Returns a copy, so callbacks may register or unregister during dispatch without changing the
     * collection being iterated. Returns null when nothing is registered, so dispatch skips the
     * loop.
     */
    private Collection<ILifecycleCallback> collectLifecycleCallbacks() {
        synchronized (mLifecycleCallbacks) {
            return mLifecycleCallbacks.size() > 0 ? new ArrayList<>(mLifecycleCallbacks.values()) : null;
        }
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner one stops two
     * threads that both saw null from creating two instances.
     */
    public static KGActivityLifecycle instance() {
        if (INSTANCE == null) {
            synchronized (KGActivityLifecycle.class) {
                if (INSTANCE == null) INSTANCE = new KGActivityLifecycle();
            }
        }
        return INSTANCE;
    }

    public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        Collection<ILifecycleCallback> lifecycleCallbacks = this.collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for(ILifecycleCallback callback : lifecycleCallbacks){
                // Null values can be stored through registerLifecycle, so each dispatch loop skips
                // them.
                if(null == callback) continue;
                callback.onActivityResult(a, requestCode, resultCode, data);
            }
        }
    }

    public void onCreated(Activity a, Bundle savedInstanceState) {

        // The flag is written before the callbacks run, so a callback reading isAppInForeground
        // sees the state for this event.
        isAppInForeground = true;

        Collection<ILifecycleCallback> lifecycleCallbacks = this.collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for(ILifecycleCallback callback : lifecycleCallbacks){
                if(null == callback) continue;
                callback.onCreated(a, savedInstanceState);
            }
        }
    }

    public void onDestroyed(Activity a) {

        isAppInForeground = false;

        Collection<ILifecycleCallback> lifecycleCallbacks = this.collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for(ILifecycleCallback callback : lifecycleCallbacks){
                if(null == callback) continue;
                callback.onDestroyed(a);
            }
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Collection<ILifecycleCallback> lifecycleCallbacks = this.collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for(ILifecycleCallback callback : lifecycleCallbacks){
                // onNewIntent is not part of ILifecycleCallback, so only LifecycleCallback
                // subclasses receive it; plain interface implementations are skipped, and the
                // instanceof check also filters out null.
                if (callback instanceof LifecycleCallback) {
                    ((LifecycleCallback) callback).onNewIntent(activity, intent);
                }
            }
        }
    }

    public void onPaused(Activity a) {

        // Pausing marks the app as background even if another Activity is about to resume; the
        // next onResumed or onStarted sets it back to true.
        isAppInForeground = false;

        Collection<ILifecycleCallback> lifecycleCallbacks = this.collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for(ILifecycleCallback callback : lifecycleCallbacks){
                if(null == callback) continue;
                callback.onPaused(a);
            }
        }
    }

    public void onRestarted(Activity a) {

        isAppInForeground = true;

        Collection<ILifecycleCallback> lifecycleCallbacks = this.collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for(ILifecycleCallback callback : lifecycleCallbacks){
                if(null == callback) continue;
                callback.onRestarted(a);
            }
        }
    }

    public void onResumed(Activity a) {

        isAppInForeground = true;

        Collection<ILifecycleCallback> lifecycleCallbacks = this.collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for(ILifecycleCallback callback : lifecycleCallbacks){
                if(null == callback) continue;
                callback.onResumed(a);
            }
        }
    }

    public void onStarted(Activity a) {

        isAppInForeground = true;

        Collection<ILifecycleCallback> lifecycleCallbacks = this.collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for(ILifecycleCallback callback : lifecycleCallbacks){
                if(null == callback) continue;
                callback.onStarted(a);
            }
        }
    }

    public void onStopped(Activity a) {

        isAppInForeground = false;

        Collection<ILifecycleCallback> lifecycleCallbacks = this.collectLifecycleCallbacks();
        if (lifecycleCallbacks != null) {
            for(ILifecycleCallback callback : lifecycleCallbacks){
                if(null == callback) continue;
                callback.onStopped(a);
            }
        }
    }

    /**
     * Uses the callback as its own key, so unregisterLifecycle(callback) removes it, and
     * registering the same callback twice keeps only one entry.
     */
    public void registerLifecycle(ILifecycleCallback callback) {
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.put(callback, callback);
        }
    }

    public void registerLifecycle(Object key, ILifecycleCallback callback) {
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.put(key, callback);
        }
    }

    public void unregisterLifecycle(Object key) {
        synchronized (mLifecycleCallbacks) {
            mLifecycleCallbacks.remove(key);
        }
    }

    /**
     * 全局记录app前后台状态
     * <p>
     * true: app前台, false: app后台
     */
    public static boolean isAppInForeground = false;

    public interface ILifecycleCallback {
        void onActivityResult(final Activity a, final int requestCode, final int resultCode, final Intent data);
        void onCreated(Activity a, Bundle savedInstanceState);
        void onDestroyed(Activity a);
        void onPaused(Activity a);
        void onRestarted(Activity a);
        void onResumed(Activity a);
        void onStarted(Activity a);
        void onStopped(Activity a);
    }

    /**
     * No-op adapter, so subclasses override only the events they need. It adds onNewIntent, which
     * the dispatcher delivers only to this type.
     */
    public static class LifecycleCallback implements ILifecycleCallback {

        @Override
        public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void onCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onDestroyed(Activity a) {
        }

        public void onNewIntent(Activity activity, Intent intent) {
        }

        @Override
        public void onPaused(Activity a) {
        }

        @Override
        public void onRestarted(Activity a) {
        }

        @Override
        public void onResumed(Activity a) {
        }

        @Override
        public void onStarted(Activity a) {
        }

        @Override
        public void onStopped(Activity a) {
        }
    }
}
