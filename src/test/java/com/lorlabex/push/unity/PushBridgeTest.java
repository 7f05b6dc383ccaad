/*
 * Drives the push path end to end under Robolectric and checks what reaches the game through
 * UnityPlayer.sentMessages. setUp starts the game activity, points UnityBridge at the game object
 * PushGo and registers the push handler, then empties the message list. Local notifications come
 * from UnityBridge.sendNotification and only appear once later() advances the clock and fires the
 * alarms that are due. Remote ones arrive through KGFCMPushService.onMessageReceived. A tap is
 * simulated by handing the notification's saved content intent to the running activity as a new
 * intent.
 */
package com.lorlabex.push.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.messaging.RemoteMessage;
import com.lorlabex.push.impl.KGFCMPushService;
import com.lorlabex.ww2.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

/** Push through the push bridge: the FCM token, local notifications by alarm, remote messages, taps and cancel. */
@RunWith(RobolectricTestRunner.class)
public class PushBridgeTest {

    /**
     * The controller is kept so tap() can pause the activity, hand it a new intent and resume it,
     * as a real tap on a running game would.
     */
    private ActivityController<UnityPlayerActivity> game;
    /**
     * Shadow of the app's notification manager; its size and its lookups by notification id show
     * what is in the tray.
     */
    private ShadowNotificationManager tray;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        tray = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        UnityBridge.setGameObject("PushGo");
        UnityBridge.setPushNotificationHandler();
        // Cleared after registration, so every test starts with an empty list and last() sees only
        // messages from its own calls.
        UnityPlayer.sentMessages.clear();
    }

    /**
     * Asserts that the newest message went to PushGo with the given method and payload; with no
     * message at all, get(-1) throws instead.
     */
    private static void last(String func, String message) {
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertArrayEquals(new String[]{"PushGo", func, message}, last);
    }

    /** Time passes on the device; the alarms that came due fire. */
    private static void later(int seconds) {
        // Idling the main looper for the span also moves SystemClock forward, so elapsedRealtime
        // below reflects the time that passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms already due fire: an alarm 60 s out stays pending after later(30) and
            // fires after a further later(31), 61 s in total.
            if (alarm.getTriggerAtMs() <= SystemClock.elapsedRealtime()) alarms.fireAlarm(alarm);
        }
        // Drains the main looper so work posted by the fired alarms completes before the test
        // checks the tray.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(Notification n) {
        // getSavedIntent recovers the Intent wrapped in the notification's PendingIntent, and
        // delivering it between pause and resume mimics a tap while the game runs.
        game.pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
    }

    @Test
    public void tokenGoesToTheGame() {
        // The service is built and created directly, so onNewToken runs without Firebase
        // delivering a token.
        Robolectric.buildService(KGFCMPushService.class).create().get().onNewToken("tok-1");
        last("nativePushDeviceToken", "tok-1");
        // Registering the handler again must still leave the token as the newest message.
        UnityBridge.setPushNotificationHandler();
        last("nativePushDeviceToken", "tok-1");
    }

    @Test
    public void localNotificationShowsWhenItsAlarmFiresAndItsTapReachesTheGame() {
        // The 60 s delay comes from the JSON payload, 7 is the id looked up in the tray, and the
        // whole payload string is what the tap hands back.
        UnityBridge.sendNotification("WW2", "Troops", "Ready", "{\"delay\":60,\"k\":1}", "", 7);
        later(30);
        assertEquals(0, tray.size());
        // 30 + 31 = 61 s is past the 60 s delay, so notification 7 is now shown.
        later(31);
        Notification n = tray.getNotification(7);
        assertEquals("Troops", n.extras.getString(Notification.EXTRA_TITLE));
        tap(n);
        last("nativePushNotificationMessage", "{\"delay\":60,\"k\":1}");
    }

    @Test
    public void remoteMessageIsReportedShownAndItsTapReachesTheGame() throws Exception {
        Bundle extras = new Bundle();
        // The message id, title and body go in as data fields of a bundle, and RemoteMessage is
        // built straight from it.
        extras.putString("google.message_id", "0:1");
        extras.putString("title", "Drop");
        extras.putString("body", "A crate");
        // The BI callback of the separate tools bridge is set so the received event also lands in
        // sentMessages, as the newest message.
        com.lorlabex.tools.unity.UnityBridge.setBiCallback("BiGo", "onBi");
        Robolectric.buildService(KGFCMPushService.class).create().get().onMessageReceived(new RemoteMessage(extras));
        String[] bi = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("sdk_push_received", new JSONObject(bi[2]).getString("event"));
        // Remote messages carry no id here, so the first notification in the tray is taken.
        Notification n = tray.getAllNotifications().get(0);
        assertEquals("A crate", n.extras.getString(Notification.EXTRA_TEXT));
        tap(n);
        // The tap returns title and body as JSON, without the google.message_id field.
        last("nativePushNotificationMessage", "{\"body\":\"A crate\",\"title\":\"Drop\"}");
    }

    @Test
    public void cancelRemovesShownAndPendingNotifications() {
        UnityBridge.sendNotification("WW2", "Now", "shown", "{}", "default", 1);
        // Neither the empty object nor an unparseable payload sets a delay: after later(0) both
        // are in the tray, even though this one is titled pending.
        UnityBridge.sendNotification("WW2", "Later", "pending", "not json", "default", 2);
        later(0);
        assertEquals(2, tray.size());
        // An hour's delay leaves id 3 as a scheduled alarm, not yet shown, when cancel runs.
        UnityBridge.sendNotification("WW2", "Hour", "pending", "{\"delay\":3600}", "default", 3);
        UnityBridge.cancelAllNotification();
        // Passing the hour shows that the cancelled alarm does not bring id 3 back.
        later(3600);
        assertEquals(0, tray.size());
        // Cancelling must remove the alarm itself, not only the notifications already shown.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
