/*
 * Shows push notifications, both remote ones, through handleRemotePush, and local ones whose alarm
 * has fired, on a notification channel chosen by the sound. A tap opens the app's launch activity
 * with the notification's extras plus its data under EXTRA_DATA, and KGPushImpl reads them there.
 * Using the same id replaces both the shown notification and its tap intent.
 */
package com.lorlabex.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.bi_helper.BiHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Shows the push notifications. A tap opens the game's launcher activity with the notification's data in the
 * extra EXTRA_DATA, which KGPush hands to the game.
 */
public class KGPushUtil {

    /**
     * This extra is read by KGPushImpl.tapped, both from a new intent and from the launch intent.
     */
    public static final String EXTRA_DATA = "kg_push_data";

    /**
     * This base id has three variants: "kg_push_channel" for the default sound,
     * "kg_push_channel_silent" when there is no sound, and "kg_push_channel_raw_<name>" for each
     * raw sound.
     */
    private static final String CHANNEL_ID = "kg_push_channel";

    /**
     * A remote message's data: "title" and "body" are shown, and all its data, as JSON, goes to the game when the
     * notification is tapped. The same data shows once.
     */
    public static void handleRemotePush(Context context, Map<String, String> data) {
        // Every data entry is also copied into the tap intent's extras, beside the JSON under
        // EXTRA_DATA.
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> e : data.entrySet()) {
            extras.putString(e.getKey(), e.getValue());
        }
        // The id is data.hashCode(), so identical data gives the same id and replaces the earlier
        // notification. "default" picks the default sound unless a raw resource is named
        // "default".
        showNotification(context, KGTools.getAppName(context), data.get("title"), data.get("body"),
                new JSONObject(data).toString(), "default", data.hashCode(), extras);
    }

    /**
     * Sends an analytics event with the remote message's data as a JSON string.
     */
    public static void biReceivedRemoteMessage(Map<String, String> data) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", "sdk_push_received");
        JsonUtil.put(json, "bi_tag", "custom");
        JsonUtil.put(json, "sdk_push_data", new JSONObject(data).toString());
        BiHelper.sendBi(json);
    }

    public static void showNotification(Context context, String app, String title, String msg, String data,
                                        String sound, int id, Bundle extras) {
        NotificationManagerCompat nm = NotificationManagerCompat.from(context);
        // With an empty sound, soundUri stays null and the silent channel is used.
        Uri soundUri = null;
        String channelId = CHANNEL_ID + "_silent";
        if (!TextUtils.isEmpty(sound)) {
            // getIdentifier returns 0 when there is no raw resource by that name, and the system
            // notification sound is used instead.
            int raw = context.getResources().getIdentifier(sound, "raw", context.getPackageName());
            soundUri = raw != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + raw)
                    : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // A channel's sound is fixed once the channel is created, so each raw sound gets its
            // own channel. For example, "bell" with a raw resource gives
            // "kg_push_channel_raw_bell".
            channelId = raw != 0 ? CHANNEL_ID + "_raw_" + sound : CHANNEL_ID;
        }
        // A channel is only created when it is missing, so an existing channel keeps its settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    TextUtils.isEmpty(app) ? context.getPackageName() : app, NotificationManager.IMPORTANCE_HIGH);
            // The base channel keeps the system's default sound. The silent channel gets a null
            // sound, and a raw channel gets its resource.
            if (!CHANNEL_ID.equals(channelId)) {
                channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            nm.createNotificationChannel(channel);
        }
        Intent tap = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // With SINGLE_TOP, a running top activity gets onNewIntent instead of a new instance.
        // KGPushImpl listens for that.
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tap.putExtras(extras);
        tap.putExtra(EXTRA_DATA, data);
        // The request code is the id, so each id has its own PendingIntent. FLAG_UPDATE_CURRENT
        // swaps in the newest extras for a repeated id.
        PendingIntent content = PendingIntent.getActivity(context, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // If the app has no icon, a system info icon is used, because a notification needs a small
        // icon.
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setSubText(app)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(content)
                .setAutoCancel(true);
        // The sound is set on the notification for systems before Android 8, which have no
        // channels.
        if (soundUri != null) {
            builder.setSound(soundUri);
        }
        nm.notify(id, builder.build());
    }
}
