/*
 * Starts the app as the launcher would and checks what the host activity wires up. The manifest's
 * launcher resolves to UnityPlayerActivity, and building it makes it the context of KGSDK, the
 * current activity of KGTools and UnityPlayer's currentActivity. A second test sends new intents
 * to a running activity. It reads the JSON-lines file written for Firebase's plug-in and expects
 * only the push-shaped intent to be recorded.
 */
package com.lorlabex.ww2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** The manifest's launcher starts the host activity, which reaches the SDK and the tools. */
    @Test
    public void launcherActivityReachesSdkAndTools() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        assertEquals(UnityPlayerActivity.class.getName(), name);

        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class, launch).setup().get();
        assertSame(activity, KGSDK.getInstance().getContext());
        assertSame(activity, KGTools.getActivity());
        assertSame(activity, UnityPlayer.currentActivity);
    }

    /** A tapped push's extras reach Firebase's Unity plug-in (its stand-in's file), off the main thread. */
    @Test
    public void tappedPushIsHandedToTheFirebasePlugin() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        File file = new File(controller.get().getFilesDir(), "firebase-messages.jsonl");
        // It carries from and google.message_id, the fields of a push, while the next intent has
        // neither.
        controller.newIntent(new Intent().putExtra("from", "sender").putExtra("google.message_id", "m1").putExtra("reward", "gold"));
        controller.newIntent(new Intent().putExtra("reward", "no sender, no id: not a push"));
        // The write happens off the main thread, so the loop waits up to five seconds for the
        // file, then 100 ms more so that a late second line would also be counted.
        for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(50);
        Thread.sleep(100);
        java.util.List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(1, lines.size()); // the second intent is not a push
        JSONObject message = new JSONObject(lines.get(0));
        assertEquals("m1", message.getString("messageId"));
        assertEquals("gold", message.getJSONObject("data").getString("reward"));
        // notificationOpened is true because the message came from a tapped notification's intent.
        assertTrue(message.getBoolean("notificationOpened"));
    }
}
