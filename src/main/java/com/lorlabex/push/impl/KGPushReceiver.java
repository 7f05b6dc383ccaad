/*
 * Receives the broadcast of a local notification's alarm, shows the notification from the intent's
 * extras, and removes its id from the pending alarm ids that KGPushImpl keeps.
 */
package com.lorlabex.push.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorlabex.push.KGPushUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * The alarm of a local notification (KGPushImpl.sendLocalNotification) fired: shows the notification.
 */
public class KGPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id reads as 0.
        int id = intent.getIntExtra("id", 0);
        KGPushUtil.showNotification(context, intent.getStringExtra("app"), intent.getStringExtra("title"),
                intent.getStringExtra("msg"), intent.getStringExtra("data"), intent.getStringExtra("sound"), id, new Bundle());

        // Once the alarm has fired, its id is dropped, so cancelAllNotificationAndAlarm no longer
        // looks it up.
        Set<String> ids = new HashSet<>(context.getSharedPreferences(KGPushImpl.PREFS, Context.MODE_PRIVATE)
                .getStringSet(KGPushImpl.KEY_ALARMS, new HashSet<>()));
        ids.remove(String.valueOf(id));
        context.getSharedPreferences(KGPushImpl.PREFS, Context.MODE_PRIVATE).edit().putStringSet(KGPushImpl.KEY_ALARMS, ids).apply();
    }
}
