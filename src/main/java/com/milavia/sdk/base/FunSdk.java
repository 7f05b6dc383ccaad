/*
 * Static entry point that forwards each call to the single FunSdkInternal instance, except the
 * log-enable pair, which goes to FunLog. The host relays its Activity lifecycle events here
 * (onCreated through onDestroyed, plus results, intents, permission results and configuration
 * changes), and each one is passed on to the callbacks registered through
 * registerLifecycleCallback. Activity, application context and BI interface are shared state held
 * by that instance, so a value set through one setter is what the matching getter here later
 * returns.
 */
package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.lifecycle.FunLifecycle;
import com.milavia.sdk.base.log.FunLog;

import org.json.JSONObject;

public final class FunSdk {

    static {
        // Runs once, when the class is first initialized, so the version details reach FunLog
        // before any forwarded call does.
        FunLog.logVersion("fp.fun-base", "2.9.0", "3.7.8", "367859a5103773af0b1296001568957869a6436e");
    }

    public static Activity getActivity() {
        // Returns whatever onCreated or setActivity stored last, and null until one of them has
        // run.
        return FunSdkInternal.sdk.getActivity();
    }

    public static Context getAppContext() {
        // When no context was set explicitly, falls back to the current activity's application
        // context.
        return FunSdkInternal.sdk.getAppContext();
    }

    public static BIInterface getBiInterface() {
        return FunSdkInternal.sdk.getBiInterface();
    }

    public static Boolean getLogEnable() {
        return FunLog.getLogEnable();
    }

    /**
     * @param configJson 配置参数
     */
    public static void init(JSONObject configJson) {
        FunSdkInternal.sdk.init(configJson);
    }

    public static boolean isAppInForeground() {
        // Becomes true in onResumed and false in onPaused, so it is only as accurate as the host's
        // calls to those two.
        return FunSdkInternal.sdk.isAppInForeground();
    }

    @Deprecated
    public static void isGlobal(boolean global) {
        FunSdkInternal.sdk.setGlobal(global);
    }

    @Deprecated
    public static boolean isGlobal() {
        return FunSdkInternal.sdk.isGlobal();
    }

    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        FunSdkInternal.sdk.onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration config) {
        FunSdkInternal.sdk.onConfigurationChanged(config);
    }

    public static void onCreated(Activity activity, Bundle savedInstanceState) {
        FunSdkInternal.sdk.onCreated(activity, savedInstanceState);
    }

    public static void onDestroyed() {
        FunSdkInternal.sdk.onDestroyed();
    }

    public static void onNewIntent(Intent intent) {
        FunSdkInternal.sdk.onNewIntent(intent);
    }

    public static void onPaused() {
        FunSdkInternal.sdk.onPaused();
    }

    public static void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        FunSdkInternal.sdk.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public static void onRestarted() {
        FunSdkInternal.sdk.onRestarted();
    }

    public static void onResumed() {
        FunSdkInternal.sdk.onResumed();
    }

    public static void onStarted() {
        FunSdkInternal.sdk.onStarted();
    }

    public static void onStopped() {
        FunSdkInternal.sdk.onStopped();
    }

    public static void registerLifecycleCallback(final Object key, final FunLifecycle.ILifecycleCallback lifecycleCallback) {
        FunSdkInternal.sdk.registerLifecycleCallback(key, lifecycleCallback);
    }

    public static void setActivity(Activity activity) {
        // A null activity is ignored here, so this path can replace the stored activity but never
        // clear it; onCreated has no such guard.
        if (activity != null) {
            FunSdkInternal.sdk.setActivity(activity);
        }
    }

    public static void setAppContext(Context appContext) {
        FunSdkInternal.sdk.setAppContext(appContext);
    }

    public static void setBiInterface(BIInterface biInterface) {
        FunSdkInternal.sdk.setBiInterface(biInterface);
    }

    public static void setLogEnable(boolean enable) {
        FunLog.setLogEnable(enable);
    }

    public static void unregisterLifecycleCallback(Object key) {
        FunSdkInternal.sdk.unregisterLifecycleCallback(key);
    }

}
