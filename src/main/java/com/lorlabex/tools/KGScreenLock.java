/*
 * Sends screen-orientation lock and unlock messages to the Unity side, but only when the boolean
 * resource kg_sdk__lock_screen_orientation is true. The flag is read once, at class
 * initialization, from whatever context KGTools holds at that moment. Later changes to the context
 * or the resource do not affect it.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lorlabex.tools.unity.KGUnityHelper;

public class KGScreenLock {

    private static final boolean sLockScreenOrientation = checkIsLockScreenOrientaticon();

    private static boolean checkIsLockScreenOrientaticon() {
        Context context = KGTools.getAppContext();
        // lock screen orientation
        return UIUtil.getBool(context, "kg_sdk__lock_screen_orientation");
    }

    public static void lockScreenOrientation(Activity activity) {
        if (!sLockScreenOrientation) {
            return;
        }
        // The activity's current screen orientation decides whether landscape or portrait is
        // locked.
        boolean isHor = UIUtil.isHorScreen(activity);
        lockScreenOrientation(isHor);
    }

    public static void lockScreenOrientation(boolean isHorz) {
        if (!sLockScreenOrientation) {
            return;
        }
        try {
            if (isHorz) {// landscape
                KGUnityHelper.sendToUnity("SdkLockScreenOrientation", "LANDSCAPE");
            } else {// portrait
                KGUnityHelper.sendToUnity("SdkLockScreenOrientation", "PORTRAIT");
            }
        } catch (Throwable e) {
            Log.w(KGTools._TAG, "KGScreenLock::lockScreenOrientation > error", e);
        }
    }

    public static void unlockScreenOrientation() {
        if (!sLockScreenOrientation) {
            return;
        }
        // Unlike locking, this call has no try, so an exception from sendToUnity reaches the
        // caller.
        KGUnityHelper.sendToUnity("SdkUnlockScreenOrientation", "UNLOCK");
    }
}
