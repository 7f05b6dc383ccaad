// Stand-in for the Java part of Firebase's Unity/C++ Messaging plug-in, which no registry serves.
// It hands each message on the way the plug-in does: written to a file in the app's files folder, here one JSON line
// per message in "firebase-messages.jsonl", for the game side to read.
package com.google.firebase.messaging.cpp;

import android.content.Context;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class MessageWriter {
    private static final MessageWriter DEFAULT = new MessageWriter();

    public static MessageWriter defaultInstance() {
        return DEFAULT;
    }

    public void writeMessage(Context context, RemoteMessage message, boolean notificationOpened, Uri link) throws IOException {
        JSONObject json = new JSONObject();
        try {
            json.put("from", message.getFrom())
                    .put("messageId", message.getMessageId())
                    .put("data", new JSONObject(message.getData()))
                    .put("notificationOpened", notificationOpened)
                    .put("link", link == null ? JSONObject.NULL : link.toString());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        try (Writer w = new FileWriter(new File(context.getFilesDir(), "firebase-messages.jsonl"), true)) {
            w.write(json + "\n");
        }
    }
}
