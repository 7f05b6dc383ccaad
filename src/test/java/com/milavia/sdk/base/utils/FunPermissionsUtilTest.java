/*
 * Drives FunPermissionsUtil.requestPermissions through FPPermissionActivity by hand. The test
 * takes the intent started from the host activity, builds the page from it, and answers each
 * system request through onRequestPermissionsResult, using the type's code as the request code.
 * After each answer the main looper is run so the page asks for the next type. Once all types are
 * settled, the callback gets one map with 1 for granted and -1 for denied, and the page finishes.
 */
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
import org.robolectric.android.controller.ActivityController;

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

        FunPermissionsUtil.requestPermissions(new FPPermissionParam(new FPermissionType[]{FPermissionType.PHOTO, FPermissionType.NOTIFICATION}), answers::add);

        // Robolectric only records the start, so the page is built from that intent below.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FPPermissionActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<FPPermissionActivity> controller = Robolectric.buildActivity(FPPermissionActivity.class, started).setup();
        FPPermissionActivity page = controller.get();
        // From Android 13 the album is read through the media permission, and notifications are a runtime permission.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is also made in the shadow application, so a later permission check agrees
        // with the result array.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        page.onRequestPermissionsResult(FPermissionType.PHOTO.getCode(), new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs what the main looper has queued, plus work due within 10 ms, so the next type gets
        // requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        page.onRequestPermissionsResult(FPermissionType.NOTIFICATION.getCode(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        // One answer holds both types, listed in request order.
        assertEquals("[{PHOTO=1, NOTIFICATION=-1}]", answers.toString());
        // Answering the callback also finishes the page.
        assertEquals(true, page.isFinishing());
        controller.destroy();
    }

    @Test
    public void aTypeRefusedWithoutAskingIsSkippedForTheNextOne() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FunSdk.setActivity(host);
        List<Map<FPermissionType, Integer>> answers = new ArrayList<>();

        FunPermissionsUtil.requestPermissions(new FPPermissionParam(new FPermissionType[]{FPermissionType.IMEI, FPermissionType.CAMERA}), answers::add);

        // The camera is the first thing asked, so no result is ever played back for IMEI.
        ActivityController<FPPermissionActivity> page = Robolectric.buildActivity(FPPermissionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // The phone state is refused without a dialog after Android 10, so the camera is asked next.
        assertEquals(Manifest.permission.CAMERA, shadowOf(page.get()).getLastRequestedPermission().requestedPermissions[0]);
        page.get().onRequestPermissionsResult(FPermissionType.CAMERA.getCode(), new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        // IMEI is still reported, as denied, next to the granted camera.
        assertEquals("[{IMEI=-1, CAMERA=1}]", answers.toString());
        page.destroy();
    }
}
