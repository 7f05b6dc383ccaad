/*
 * Holds process-wide Android handles: the Application, an application Context, and a list of live
 * activities kept current by lifecycle callbacks that setApplication registers. When no context
 * was set, getContext falls back to the framework's internal AppGlobals and ActivityThread
 * lookups. hasPermission wraps the runtime permission check.
 */
package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.milavia.sdk.base.log.FunLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FPTool {
  /**
   * A synchronized list makes each add, remove and get atomic. Entries stay in creation order and
   * are removed when their activity is destroyed.
   */
  private static final List<Activity> LIST_ACTIVITY = Collections.synchronizedList(
      new ArrayList<>());
  private static final String TAG = "=tool= ";
  private static Application application;
  private static Context context;

  public static Application getApplication() {
    return application;
  }

  public static Context getContext() {
    // The first non-null application found is cached. If both lookups fail or throw, null is
    // returned and the lookup is tried again on the next call.
    if (context == null) {
      try {
        Application app = AppGlobals.getInitialApplication();
        if (app == null) {
          app = ActivityThread.currentApplication();
        }
        if (app != null) {
          context = app;
        }
      } catch (Exception e) {
        // no op
      }
    }
    return context;
  }

  /**
   * Activities are appended as they are created, so the last entry is the latest-created activity
   * still alive. The list stays empty, and this returns null, until setApplication has registered the
   * callbacks.
   */
  public static Activity getTopActivity() {
    if (LIST_ACTIVITY.isEmpty()) {
      return null;
    }
    return LIST_ACTIVITY.get(LIST_ACTIVITY.size() - 1);
  }

  public static boolean hasPermission(Activity activity, String permission) {
    try {
      // Below Android M, permissions are granted at install time, so this returns true. Any error
      // during the check gives false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return ActivityCompat.checkSelfPermission(activity, permission)
            == PackageManager.PERMISSION_GRANTED;
      }
    } catch (Throwable ignored) {
      return false;
    }
    return true;
  }

  public static void setApplication(Application app) {
    // Null and the application already stored are ignored, so a repeat call for the same app does
    // not register the callbacks twice.
    if (app == null || application == app) {
      return;
    }
    application = app;
    app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LIST_ACTIVITY.add(activity);
        FunLog.i(TAG + "ActivityLife Created:" + activity.getClass());
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        LIST_ACTIVITY.remove(activity);
        FunLog.i(TAG + "ActivityLife Destroyed:" + activity.getClass());
      }

      @Override
      public void onActivityPaused(Activity activity) {
        FunLog.i(TAG + "ActivityLife Paused:" + activity.getClass());
      }

      @Override
      public void onActivityResumed(Activity activity) {
        FunLog.i(TAG + "ActivityLife Resumed:" + activity.getClass());
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        FunLog.i(TAG + "ActivityLife SaveInstanceState:" + activity.getClass());
      }

      @Override
      public void onActivityStarted(Activity activity) {
        FunLog.i(TAG + "ActivityLife Started:" + activity.getClass());
      }

      @Override
      public void onActivityStopped(Activity activity) {
        FunLog.i(TAG + "ActivityLife Stopped:" + activity.getClass());
      }
    });
  }

  public static void setContext(Context context) {
    if (context == null) {
      return;
    }
    // Only the application context is kept, so passing an activity does not hold that activity in
    // memory.
    FPTool.context = context.getApplicationContext();
  }
}
