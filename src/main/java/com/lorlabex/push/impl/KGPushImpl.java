/*
 * Implements KGPush: the FCM token is stored in the prefs "kg_push" and handed to the handler, and
 * local notifications are scheduled as AlarmManager broadcasts to KGPushReceiver. The ids of those
 * alarms are kept in the same prefs, so cancelAllNotificationAndAlarm can find them. A tapped
 * notification's data comes from the launch intent at construction or from later new intents. It
 * reaches the handler at once, or is held until setPushNotificationHandler runs.
 */
package com.lorlabex.push.impl;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.push.KGPush;
import com.lorlabex.push.KGPushUtil;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * KGPush on this device: the token and the ids of the pending alarms are kept in the prefs "kg_push"; a tapped
 * notification reaches the game's activity as a new intent (or as its launch intent) carrying KGPushUtil.EXTRA_DATA,
 * or the remote message of a notification that FCM showed.
 */
public class KGPushImpl extends KGPush {

    /**
     * KGPushReceiver uses these keys too, and removes each id when its alarm fires.
     */
    static final String PREFS = "kg_push";
    static final String KEY_ALARMS = "alarm_ids";
    private static final String KEY_TOKEN = "token";

    private PushNotificationHandler handler;
    /** A tapped notification's data that came before the handler. */
    private String pendingMessage;

    /**
     * The lifecycle callback catches taps while the game runs. Reading the current activity's
     * intent catches the tap that started the game.
     */
    public KGPushImpl() {
        KGActivityLifecycle.instance().registerLifecycle(this, new KGActivityLifecycle.LifecycleCallback() {
            @Override
            public void onNewIntent(Activity activity, Intent intent) {
                tapped(intent);
            }
        });
        Activity activity = KGTools.getActivity();
        if (activity != null) tapped(activity.getIntent());
    }

    private void tapped(Intent intent) {
        // Only intents with extras can carry notification data.
        if (intent == null || intent.getExtras() == null) return;
        String data = intent.getStringExtra(KGPushUtil.EXTRA_DATA);
        // a notification FCM showed itself carries the remote message
        RemoteMessage remote = new RemoteMessage(intent.getExtras());
        // A RemoteMessage with a message id means the notification came from FCM. Its data map is
        // turned into JSON, so the game sees the same form as for KGPushUtil's own notifications.
        if (data == null && remote.getMessageId() != null) data = new JSONObject(remote.getData()).toString();
        if (data == null) return;
        KGLog.i("[sdk-log-push]", "[KGPushImpl|tapped]==> ", data);
        // Only one message is held, so a second tap before the handler arrives replaces the first.
        if (handler != null) handler.receivePushNotificationMessage(data);
        else pendingMessage = data;
    }

    /** The app's context as the SDK knows it now. */
    private static Context context() {
        return KGTools.getAppContext();
    }

    private SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public void refreshPushToken(String token) {
        // The token is stored so that a handler set later still receives it.
        prefs().edit().putString(KEY_TOKEN, token).apply();
        if (handler != null) handler.receivePushDeviceToken(token);
    }

    @Override
    public void setPushNotificationHandler(PushNotificationHandler handler) {
        // The handler is used without a null check, so a non-null handler is required.
        this.handler = handler;
        String token = prefs().getString(KEY_TOKEN, null);
        if (token != null) handler.receivePushDeviceToken(token);
        if (pendingMessage != null) {
            handler.receivePushNotificationMessage(pendingMessage);
            pendingMessage = null;
        }
    }

    @Override
    public void sendLocalNotification(String app, String title, String msg, String data, String sound, int id) {
        long delay = 0;
        try {
            // For example, {"delay":60} fires in 60 seconds. A missing "delay", non-JSON data or
            // null data leaves the delay at 0, which means now.
            delay = new JSONObject(data).optLong("delay");
        } catch (JSONException | NullPointerException e) {
            KGLog.d("[sdk-log-push]", "[KGPushImpl|sendLocalNotification] data is not JSON, shown now");
        }
        // KGPushReceiver reads these extras to build the notification.
        Intent alarm = new Intent(context(), KGPushReceiver.class)
                .putExtra("app", app).putExtra("title", title).putExtra("msg", msg)
                .putExtra("data", data).putExtra("sound", sound).putExtra("id", id);
        // The request code is the id, so the same id gives the same PendingIntent, and setting it
        // again replaces the earlier alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context(), id, alarm,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        // Elapsed real time ignores changes to the wall clock, and the WAKEUP type fires even
        // while the device sleeps.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay * 1000, operation);

        // The set from prefs is copied into a new HashSet, and the edited copy is what gets
        // stored.
        Set<String> ids = new HashSet<>(prefs().getStringSet(KEY_ALARMS, new HashSet<>()));
        ids.add(String.valueOf(id));
        prefs().edit().putStringSet(KEY_ALARMS, ids).apply();
    }

    @Override
    public void cancelAllNotificationAndAlarm() {
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (String id : prefs().getStringSet(KEY_ALARMS, new HashSet<>())) {
            // Extras do not count when intents are matched, so a bare intent finds each alarm.
            // FLAG_NO_CREATE returns null for an id whose alarm no longer exists.
            PendingIntent operation = PendingIntent.getBroadcast(context(), Integer.parseInt(id),
                    new Intent(context(), KGPushReceiver.class), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (operation != null) am.cancel(operation);
        }
        prefs().edit().remove(KEY_ALARMS).apply();
        NotificationManagerCompat.from(context()).cancelAll();
    }
}
