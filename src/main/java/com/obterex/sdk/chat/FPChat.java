package com.obterex.sdk.chat;

import android.app.Activity;

import androidx.core.app.NotificationManagerCompat;

import com.obterex.sdk.chat.util.ChatUtil;

/**
 * Support obterex-chat module settings
 *
 */
public class FPChat {

    /**
     * Set Activity for initial requires on some system versions
     *
     * @param activity
     */
    public static void init(Activity activity) {
        ChatUtil.setActivity(activity);
    }


    /**
     * Creates the chat notification channel on Android O and above,
     * or cancels the chat notification if the channel already exists.
     */
    public static void initNotification() {
        ChatUtil.initNotification();
    }

    /**
     * Dynamic request permissions.
     *
     * @param requestCode       Permission type. Please refer to  {@link ChatUtil#UNITY_AUDIO},{@link ChatUtil#UNITY_CAMERA},{@link ChatUtil#UNITY_IMAGE_READ},{@link ChatUtil#UNITY_IMAGE_WRITE}.
     * @param msg               Prompt asking the user to open the settings page when permissions were denied.
     *                          If you set empty, no prompt is shown.
     * @param okMsg             Dialog OK button tips
     * @param cancelMsg         Dialog Cancel button tips
     * @param showDialog        Whether to start the permission request screen
     * @return true if a permission request was started or no activity is available, otherwise false
     */
    public static boolean isNeedRequestPermissions(int requestCode, String msg, String okMsg, String cancelMsg, boolean showDialog) {
        Activity activity = ChatUtil.getActivity();
        if (activity == null) {
            return true;
        }
        return ChatUtil.isNeedRequestPermissions(activity,
                ChatUtil.getPermissions(requestCode), msg, okMsg, cancelMsg, showDialog);
    }


    /**
     * Dynamic request permissions.
     * <p>
     * See also {@link FPChat#isNeedRequestPermissions(int,String,String,String,boolean)}
     *
     * @param requests the Manifest.permission request permission
     * @return permission processing results
     */
    public static boolean isNeedRequestPermissions(String[] requests, String msg, String okMsg, String cancelMsg, boolean showDialog) {
        Activity activity = ChatUtil.getActivity();
        if (activity == null || requests == null || requests.length == 0) {
            return true;
        }
        return ChatUtil.isNeedRequestPermissions(activity, requests, msg, okMsg, cancelMsg, showDialog);
    }

    /**
     * Whether push notifications are enabled in the current system
     *
     * @return notification switch status value
     */
    public static boolean isNotificationsEnabled() {
        try {
            return NotificationManagerCompat.from(ChatUtil.getActivity()).areNotificationsEnabled();
        } catch (Exception ignore) {
            return false;
        }
    }
}
