/*
 * Static entry points that the Unity side calls into the push layer, plus the route back to Unity.
 * setGameObject records the Unity object name, and setPushNotificationHandler installs a handler
 * that forwards device tokens and message strings to that object. Each call that needs
 * KGPush.Impl() logs a warning and returns when it is null, so calls made before the
 * implementation exists are dropped.
 */
package com.lorlabex.push.unity;

import com.lorlabex.push.KGPush;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.unity.KGUnityHelper;

public class UnityBridge {

    /**
     * Read each time a message is sent, not when the handler is installed. So setGameObject may be
     * called before or after setPushNotificationHandler; until it is called, sends target null.
     */
    private static String GAME_OBJECT = null;

    public static void setPushNotificationHandler() {
        KGLog.i("[sdk-log-push]", "UnityBridge|from-unity|setPushNotificationHandler");
        if (KGPush.Impl() == null) {
            KGLog.w("[sdk-log-push]", "[UnityBridge|setPushNotificationHandler] KGPushImpl is null");
            return;
        }
        KGPush.Impl().setPushNotificationHandler(new KGPush.PushNotificationHandler() {
            @Override
            public void receivePushDeviceToken(String deviceToken) {
                KGLog.i("[sdk-log-push]", "UnityBridge|to-unity|receivePushDeviceToken: ", deviceToken);
                KGUnityHelper.sendToUnity(GAME_OBJECT, "nativePushDeviceToken", deviceToken);
            }

            @Override
            public void receivePushNotificationMessage(String message) {
                KGLog.i("[sdk-log-push]", "UnityBridge|to-unity|receivePushNotificationMessage: ", message);
                KGUnityHelper.sendToUnity(GAME_OBJECT, "nativePushNotificationMessage", message);
            }
        });
    }

    public static void setGameObject(String goName) {
        KGLog.d_F("[sdk-log-push]", "[UnityBridge|setGameObject] goName: {0}", goName);
        GAME_OBJECT = goName;
    }

    public static void sendNotification(String app_name, String title, String message, String data, String sound, int notify_id) {
        // The format lists sound before data, the reverse of the parameter order, so {3} shows
        // sound and {4} shows data.
        KGLog.d_F("[sdk-log-push]", "[UnityBridge|from-unity] n:{0},t:{1},m:{2},s:{3},d:{4}", app_name, title, message, sound, data);
        if (KGPush.Impl() == null) {
            KGLog.w("[sdk-log-push]", "[UnityBridge|sendNotification] KGPushImpl is null");
            return;
        }

        // Arguments pass through unchanged, in the order Unity supplied them.
        KGPush.Impl().sendLocalNotification(app_name, title, message, data, sound, notify_id);
    }

    public static void cancelAllNotification() {
        KGLog.d("[sdk-log-push]", "UnityBridge|from-unity|cancelAllNotification");
        if (KGPush.Impl() == null) {
            KGLog.w("[sdk-log-push]", "[UnityBridge|cancelAllNotification] KGPushImpl is null");
            return;
        }

        KGPush.Impl().cancelAllNotificationAndAlarm();
    }
}
