/*
 * Drives FPToolUnityBridge's static entry points as Unity would and checks the JSON each flow
 * sends back through UnityPlayer.sentMessages. Each bridge call starts an activity
 * (PictureActivity for picking, PermissionAcitivity for saving), which next() catches among the
 * app's started intents. The test then builds that activity with Robolectric and feeds it the
 * result of the picker, camera, crop or permission request it asked for. Some steps finish on
 * worker threads, so the helpers alternate short sleeps with idling the main looper until
 * something arrives. setUp resets static caches so no test sees another test's activity, picture
 * folder or FileProvider roots.
 */
package com.obterex.sdk.tool.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lorlabex.standin.MediaStoreProvider;
import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.activity.PermissionAcitivity;
import com.obterex.sdk.tool.activity.PictureActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** Picking (gallery or camera, cropped or not), saving and screenshots, as Unity calls FPToolUnityBridge. */
@RunWith(RobolectricTestRunner.class)
public class FPToolUnityBridgeTest {
    /**
     * The host activity the bridge's flows start from; it is rebuilt in every setUp.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Makes this test's activity Unity's current activity; next() looks for intents started
        // from its application.
        UnityPlayer.currentActivity = activity;
        // static caches of the activity, of the picture folder and of FileProvider's roots: each test has its own data dir
        reset(FPToolUnityBridge.class, "currentActivity", null);
        reset(FPPictureSelector.class, "cacheDir", null);
        // A new empty map rather than null, so FileProvider rebuilds its roots from this test's
        // data dir; a null map would break its lookup.
        reset(FileProvider.class, "sCache", new java.util.HashMap<>());
        // Drops earlier tests' messages so last() and the size check in onlyANewScreenshotIsHeard
        // see only this test's messages.
        UnityPlayer.sentMessages.clear();
        // Every answer is addressed to this game object, which onlyANewScreenshotIsHeard checks as
        // the first field of the message.
        FPToolUnityBridge.setGameObject("ToolGo");
    }

    /**
     * Sets a private static field by reflection, so the value is shared by the whole class;
     * getDeclaredField throws NoSuchFieldException if cls itself does not declare the name.
     */
    private static void reset(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper while worker threads finish, until the app has sent a message or started one of its activities. */
    private Intent next() throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds, before it returns null.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Each call consumes one started intent, so an intent without a component is dropped
            // and the loop looks again.
            Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) return started; // not a permission request
            Thread.sleep(10);
        }
        return null;
    }

    /**
     * Waits up to about two seconds for a first message, then returns the third field, the JSON
     * payload, of the latest one. With no message at all, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private String last() throws InterruptedException {
        for (int i = 0; i < 200 && UnityPlayer.sentMessages.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[2];
    }

    /**
     * Calls selectPicture with the source (0 is the gallery, 1 the camera in these tests), the
     * asked width and height and the crop flag (1 crops), then builds the PictureActivity the
     * bridge started.
     */
    private PictureActivity picture(int source, int x, int y, int crop) throws Exception {
        FPToolUnityBridge.selectPicture(source, x, y, crop);
        return Robolectric.buildActivity(PictureActivity.class, next()).setup().get();
    }

    /**
     * Writes a four-byte file that starts with the PNG signature into the cache dir, so a picked
     * file is not empty.
     */
    private File png(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        Files.write(file.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        return file;
    }

    @Test
    public void galleryPictureIsCroppedToTheAskedSize() throws Exception {
        // Gallery source, asked size 64 by 32, cropped.
        ShadowActivity picker = shadowOf(picture(0, 64, 32, 1));
        Intent open = picker.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, open.getAction());
        // Answers the picker with a file Uri in place of the document Uri a gallery would return.
        picker.receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked.png"))));

        Intent crop = new Intent(); // the copy runs on a worker thread, then the crop starts
        // Drains started-for-result intents until one is the crop. The update clause both
        // increments and sleeps, so each miss waits 10 ms, up to 200 times.
        for (int i = 0; i < 200 && !"com.android.camera.action.CROP".equals(crop.getAction()); i++, Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            ShadowActivity.IntentForResult started = picker.getNextStartedActivityForResult();
            if (started != null) crop = started.intent;
        }
        // outputY carries the asked height, 32, from selectPicture(0, 64, 32, 1).
        assertEquals(32, crop.getIntExtra("outputY", 0));
        // Null result data still counts as success; the answer names a file ending in _crop.png.
        picker.receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(last().matches("\\{\"authStatus\":1,\"imagePath\":\".*tmp_picture.*_crop\\.png\"}"));
    }

    @Test
    public void aFlowRecreatedWhileThePickerIsOpenAnswersWhenItReturns() throws Exception {
        FPToolUnityBridge.selectPicture(0, 0, 0, 0);
        ActivityController<PictureActivity> flow = Robolectric.buildActivity(PictureActivity.class, next()).setup();
        ShadowActivity.IntentForResult open = shadowOf(flow.get()).getNextStartedActivityForResult();
        // Recreating destroys the activity and builds a new one with the same intent, as a
        // configuration change would; the answer must still reach Unity.
        flow.recreate();
        assertNotEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(flow.get()).peekNextStartedActivityForResult().intent.getAction()); // no second picker
        // Delivers the picker's result to the new instance under the first instance's request
        // code.
        shadowOf(flow.get()).callOnActivityResult(open.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked.png"))));
        assertTrue(last().startsWith("{\"authStatus\":1,\"imagePath\":\"\\/"));
    }

    @Test
    public void anEmptyPickedPictureAnswersAFailure() throws Exception {
        PictureActivity picker = picture(0, 0, 0, 0);
        Intent open = shadowOf(picker).getNextStartedActivityForResult().intent;
        File empty = new File(activity.getCacheDir(), "empty.png");
        assertTrue(empty.createNewFile());
        shadowOf(picker).receiveResult(open, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
        // An empty file keeps authStatus 1 but gives an empty imagePath, and the activity finishes
        // anyway.
        assertEquals("{\"authStatus\":1,\"imagePath\":\"\"}", last());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aCameraResultWithNoOneToAnswerStillCloses() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Field callbacks = PictureActivity.class.getDeclaredField("CALLBACKS");
        callbacks.setAccessible(true);
        ((Map<?, ?>) callbacks.get(null)).clear(); // as in a process started again for the result
        // Built directly from an intent rather than through the bridge, so no callback was
        // registered for this flow.
        Intent intent = new Intent(activity, PictureActivity.class).putExtra(PictureActivity.IMAGE_FROM_TYPE, PictureActivity.TAKE_PICTURE);
        PictureActivity camera = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // Passes when the activity finishes without throwing, even though no one is left to
        // answer.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void cameraPictureWithoutCropIsAnsweredAsTaken() throws Exception {
        // Granted up front, so no permission dialog comes before the capture intent.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity camera = shadowOf(picture(1, 64, 64, 0));
        Intent capture = camera.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes into a FileProvider Uri of this authority.
        assertEquals("com.lorlabex.ww2.fp.tool.fileprovider", output.getAuthority());
        // Writes one byte as a camera app would, so the taken file is not empty.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(1);
        }
        camera.receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(last().startsWith("{\"authStatus\":1,\"imagePath\":\"\\/"));
    }

    @Test
    public void withoutACropAppTheCameraPictureAnswersAFailure() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PictureActivity picture = picture(1, 64, 64, 1);
        Intent capture = shadowOf(picture).getNextStartedActivityForResult().intent;
        // With checkActivities on, starting an activity that no installed app handles throws
        // ActivityNotFoundException. No crop app is registered, so the crop cannot start.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(picture).receiveResult(capture, Activity.RESULT_OK, null);
        // Failure keeps authStatus 1 with an empty path; authStatus 0 is used for a denied
        // permission.
        assertEquals("{\"authStatus\":1,\"imagePath\":\"\"}", last());
        assertTrue(picture.isFinishing());
    }

    @Test
    public void deniedCameraAnswersAuthStatusZero() throws Exception {
        // Without the camera permission a dialog is shown first; clicking its positive button
        // leads on to the system permission request.
        PictureActivity camera = picture(1, 0, 0, 0);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        // Denies the request the activity made, with the request code and permissions it used.
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"authStatus\":0,\"imagePath\":\"\"}", last());
    }

    @Test
    public void savePictureAsksForStorageThenSavesIntoTheAlbum() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        String path = png("album.png").getPath();
        FPToolUnityBridge.savePicture(path, null, 0);
        PermissionAcitivity refused = Robolectric.buildActivity(PermissionAcitivity.class, next()).setup().get();
        // First round: storage is denied, so the answer is code 0.
        refused.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("{\"code\":0,\"message\":\"no permission\"}", last());

        // Second round: with the permission already granted, building the activity alone saves the
        // file and answers code 1, with no permission result delivered.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clears the refusal so last() reads this round's answer.
        UnityPlayer.sentMessages.clear();
        FPToolUnityBridge.savePicture(path, null, 0);
        Robolectric.buildActivity(PermissionAcitivity.class, next()).setup();
        assertEquals("{\"code\":1,\"message\":\"save success\"}", last());
    }

    @Test
    public void onlyANewScreenshotIsHeard() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        FPToolUnityBridge.registerScreenShotListener();
        shadowOf(Looper.getMainLooper()).idle();
        // The first path is outside a screenshots folder and must be ignored; only the second must
        // reach Unity.
        for (String path : new String[]{"/sdcard/DCIM/photo.png", "/sdcard/Pictures/Screenshots/Screenshot_1.png"}) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, path);
            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            // Idles after each insert so the observer's change is delivered before the next row.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one message shows that the DCIM photo was not reported.
        assertEquals(1, UnityPlayer.sentMessages.size());
        // Method FPSDKScreenShotCallback with code 0 and the path escaped as JSON, with each slash
        // written as \/.
        assertArrayEquals(new String[]{"ToolGo", "FPSDKScreenShotCallback",
                "{\"code\":0,\"imagePath\":\"\\/sdcard\\/Pictures\\/Screenshots\\/Screenshot_1.png\"}"}, UnityPlayer.sentMessages.get(0));
    }
}
