/*
 * On each new intent with extras, builds a Firebase RemoteMessage from them. If the message has
 * both a sender and a message id, it is written through the Firebase C++ MessageWriter on a
 * background thread, and any failure is logged.
 */
package com.lorlabex.ww2;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.cpp.MessageWriter;
import com.lorlabex.sdk.KGLifecycleUnityPlayerActivity;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

public class UnityPlayerActivity extends KGLifecycleUnityPlayerActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras == null) return;

        RemoteMessage remoteMessage = new RemoteMessage(extras);
        // Intents whose extras lack a sender or message id are ignored.
        if (remoteMessage.getFrom() == null || remoteMessage.getMessageId() == null) return;

        // The write runs off the UI thread, and exceptions are caught there so they never reach
        // the activity.
        ThreadUtil.start(() -> {
            try {
                MessageWriter.defaultInstance().writeMessage(getApplicationContext(), remoteMessage, true, intent.getData());
            } catch (Exception e) {
                KGLog.e("[sdk-log]", "[UnityPlayerActivity|onNewIntent]==> write message failed", e);
            }
        });
    }
}
