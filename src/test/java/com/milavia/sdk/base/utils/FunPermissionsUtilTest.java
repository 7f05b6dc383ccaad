package com.milavia.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.permissions.FPPermissionActivity;
import com.milavia.sdk.base.permissions.FPPermissionParam;
import com.milavia.sdk.base.permissions.FPermissionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A request runs through FPPermissionActivity, one type at a time, and answers the map of states. */
@RunWith(RobolectricTestRunner.class)
public class FunPermissionsUtilTest {

    @Test
    public void grantedAndDeniedTypesComeBackAsTheirStates() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(host);
        List<Map<FPermissionType, Integer>> answers = new ArrayList<>();

        FunPermissionsUtil.requestPermissions(new FPPermissionParam(new FPermissionType[]{FPermissionType.CAMERA, FPermissionType.AUDIO}), answers::add);

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FPPermissionActivity.class.getName(), started.getComponent().getClassName());
        FPPermissionActivity page = Robolectric.buildActivity(FPPermissionActivity.class, started).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.onRequestPermissionsResult(FPermissionType.CAMERA.getCode(), new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(FPermissionType.AUDIO.getCode(), new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        assertEquals("[{CAMERA=1, AUDIO=-1}]", answers.toString());
        assertEquals(true, page.isFinishing());
    }
}
