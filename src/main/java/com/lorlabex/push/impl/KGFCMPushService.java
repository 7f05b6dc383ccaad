/*
 * Receives Firebase Cloud Messaging callbacks and hands them to the push layer. Each incoming
 * message's data map goes to KGPushUtil, first to be handled and then for a reporting call. Each
 * refreshed token goes to the registered KGPush implementation.
 */
package com.lorlabex.push.impl;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.push.KGPush;
import com.lorlabex.push.KGPushUtil;
import com.lorlabex.tools.KGLog;

import java.util.Map;

public class KGFCMPushService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        KGLog.i("[sdk-log-push]", "[KGFCMPushService|onMessageReceived]==> data: ", data);
        KGPushUtil.handleRemotePush(getApplicationContext(), data);

        // The report runs after the push has been handled. Any Throwable from it is only logged,
        // so a reporting failure neither undoes the delivery nor escapes this callback.
        try {
            KGPushUtil.biReceivedRemoteMessage(data);
        } catch (Throwable t) {
            Log.w("[sdk-log-push]", "KGFCMPushService.onMessageReceived bi report fail", t);
        }
    }

    @Override
    public void onNewToken(String token) {
        KGLog.i("[sdk-log-push]", "[KGFCMPushService|onNewToken]==> token:", token);
        // With no implementation registered, the new token is logged and dropped; nothing here
        // keeps it for later.
        if (KGPush.Impl() != null) {
            KGPush.Impl().refreshPushToken(token);
        } else {
            Log.w("[sdk-log-push]", "[KGFCMPushService|onNewToken] KGPush.helper is null");
        }
    }
}
