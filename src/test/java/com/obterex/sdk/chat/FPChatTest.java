/*
 * Checks FPChat's helpers after init with a fresh activity. initNotification must create the
 * channel named by ChatUtil.KEY_CHANNEL_ID, and notifications must read as enabled.
 * isNeedRequestPermissions must report a missing permission, starting PermissionsActivity with the
 * permission list only when its last argument is true.
 */
package com.obterex.sdk.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;

import com.obterex.sdk.chat.activity.PermissionsActivity;
import com.obterex.sdk.chat.util.ChatUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat helpers: notification channel and state, permission checks by type and by name. */
@RunWith(RobolectricTestRunner.class)
public class FPChatTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FPChat.init(activity);
    }

    @Test
    public void notificationChannelIsMadeAndStateRead() {
        FPChat.initNotification();
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(ChatUtil.KEY_CHANNEL_ID));
        assertTrue(FPChat.isNotificationsEnabled());
    }

    @Test
    public void aMissingPermissionOpensTheRequestScreenOnlyWhenAsked() {
        // Camera isn't granted here, yet with the last argument false the call answers false.
        assertFalse(FPChat.isNeedRequestPermissions(ChatUtil.UNITY_CAMERA, "", "", "", false));
        assertTrue(FPChat.isNeedRequestPermissions(ChatUtil.UNITY_CAMERA, "Allow the camera", "Settings", "Cancel", true));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), started.getComponent().getClassName());
        // The UNITY_CAMERA type becomes the CAMERA permission in the list extra the screen reads.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, started.getStringArrayExtra(PermissionsActivity.PERMISSIONS_LIST));

        // Once RECORD_AUDIO is granted, checking it by name needs no request even when asked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(FPChat.isNeedRequestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, "", "", "", true));
    }
}
