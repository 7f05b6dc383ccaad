package com.lorlabex.push;

import com.lorlabex.push.impl.KGPushImpl;
import com.lorlabex.tools.KGTools;

/**
 * Push notifications: the FCM token, local notifications shown by an alarm at their time, and the data of a
 * tapped notification. Impl() stays null until the SDK knows the app's context (the game's activity has started).
 */
public abstract class KGPush {

    private static KGPush impl;

    public static synchronized KGPush Impl() {
        if (impl == null && KGTools.getAppContext() != null) {
            impl = new KGPushImpl();
        }
        return impl;
    }

    /** A new FCM token: kept, and given to the handler. */
    public abstract void refreshPushToken(String token);

    /** The handler hears the token known so far at once, then each new token and each tapped notification. */
    public abstract void setPushNotificationHandler(PushNotificationHandler handler);

    /**
     * Shows a notification at its time: data is handed back when it is tapped and, as JSON, may say when to show it
     * ("delay", seconds from now; none: now). sound: a raw resource's name, or any other word for the default
     * sound; empty: silent. A notification with the same id replaces the earlier one.
     */
    public abstract void sendLocalNotification(String app, String title, String msg, String data, String sound, int id);

    /** Removes the shown notifications and cancels those not shown yet. */
    public abstract void cancelAllNotificationAndAlarm();

    public interface PushNotificationHandler {
        void receivePushDeviceToken(String deviceToken);

        void receivePushNotificationMessage(String message);
    }
}
