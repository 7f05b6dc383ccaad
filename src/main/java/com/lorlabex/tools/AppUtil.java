package com.lorlabex.tools;

import android.app.Activity;
import android.content.Intent;

/** Leaving and restarting the game. */
public final class AppUtil {

    /** Finishes the current activity and ends the process (see KGTools.exitApp). */
    public static void exitApp() {
        KGTools.exitApp();
    }

    /** exitApp after delay ms. */
    public static void exitApp(long delay) {
        ThreadUtil.runOnUI(KGTools::exitApp, delay);
    }

    /** Starts the app's launch activity in a new task, then ends this process. */
    public static void restart() {
        Activity activity = KGTools.getActivity();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent == null) {
            KGLog.w(KGTools._TAG, "[AppUtil|restart]==> no launch activity");
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private AppUtil() {
    }
}
