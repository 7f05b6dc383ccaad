/*
 * Exercises picture import and album saving as Unity starts them through UnityBridge. The bridge
 * launches an activity, and the test builds it from the started intent. The test then feeds the
 * gallery, camera, crop and permission results by hand. Each answer, a path or JSON, is read from
 * the newest message to Unity. Native graphics mode lets bitmaps really be encoded and decoded, so
 * the saved file's type and width can be checked. Each test starts from a new host activity, an
 * empty message list and the game object ToolsGo.
 */
package com.lorlabex.tools.unity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.image_picker.ImageImportActivity;
import com.lorlabex.tools.premission.PermissionSplashActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** Picture import (gallery, camera, crop) and saving to the album, as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureBridgeTest {

    /**
     * This is the current activity in KGTools; intents the bridge starts are read from its shadow.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; every test has its own data dir
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection must open it before it can be cleared.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        UnityPlayer.sentMessages.clear();
        UnityBridge.setGameObject("ToolsGo");
    }

    private static String[] last() {
        // Idling the main looper first lets answers posted to the main thread reach the list
        // before the newest is read.
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    private File picture(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40x20 PNG into the cache dir, which the import and save code can
            // decode.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void galleryPickIsCroppedAndItsPathSentToUnity() throws Exception {
        // Granting camera and media permissions first lets the importer start the picker at once;
        // refusedPermissionsAnswerAnEmptyPath covers the case without them.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        // Source 0 leads to ACTION_PICK. The width 64 travels on as output_width, and the height
        // 32 reappears later as the crop's outputY.
        UnityBridge.selectPicture(0, 64, 32);
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(64, start.getIntExtra("output_width", 0));
        ImageImportActivity importer = Robolectric.buildActivity(ImageImportActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(importer);

        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is returned as a file URI; the crop intent that follows carries it under the
        // FileProvider authority instead.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("picked.png"))));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("com.lorlabex.ww2.kg.tools.fileprovider", crop.getData().getAuthority());
        assertEquals(32, crop.getIntExtra("outputY", 0));
        // The crop result carries a 64x32 bitmap in the data extra. The importer stores it as a
        // JPEG, answers with that path and finishes.
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
        shadow.receiveResult(crop, Activity.RESULT_OK, cropped);

        String[] answer = last();
        assertEquals("nativeKGToolsCallback", answer[1]);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the header, which is enough for the type and width without
        // loading pixels.
        BitmapFactory.decodeFile(answer[2], bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(64, bounds.outWidth);
        assertTrue(importer.isFinishing());
    }

    /** The camera asked for with every permission granted, 128x128: the page that takes the picture. */
    private ActivityController<ImageImportActivity> camera() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        // Source 1 leads to ACTION_IMAGE_CAPTURE.
        UnityBridge.selectPicture(1, 128, 128);
        return Robolectric.buildActivity(ImageImportActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    @Test
    public void cameraWritesIntoTheProviderFileAndACancelAnswersEmpty() {
        ActivityController<ImageImportActivity> controller = camera();
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // recreated by the system while the camera is open, it waits for the result instead of asking again
        ImageImportActivity importer = controller.recreate().get();
        // Drains every request made after the recreation; none of them may be a second capture.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(importer).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, next.intent.getAction());
        }
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lorlabex.ww2.kg.tools.fileprovider", output.getAuthority());
        // The camera is told to write into temp.jpg, served through the same FileProvider
        // authority as the crop.
        assertTrue(output.getPath().endsWith("/temp.jpg"));

        shadowOf(importer).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new String[]{"ToolsGo", "nativeKGToolsCallback", ""}, last());
    }

    @Test
    public void withoutACropAppTheCapturedPictureAnswersAnEmptyPath() {
        ImageImportActivity importer = camera().get();
        Intent capture = shadowOf(importer).getNextStartedActivityForResult().intent;
        // With checkActivities(true), starting an intent that no activity resolves throws, so the
        // crop step has no app to go to.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(importer).receiveResult(capture, Activity.RESULT_OK, null);
        assertArrayEquals(new String[]{"ToolsGo", "nativeKGToolsCallback", ""}, last());
        assertTrue(importer.isFinishing());
    }

    @Test
    public void refusedPermissionsAnswerAnEmptyPath() {
        UnityBridge.selectPicture(0, 128, 128);
        ImageImportActivity importer = Robolectric.buildActivity(ImageImportActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Without granted permissions the importer first shows a dialog; its positive button leads
        // on to the system permission request.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(importer).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every asked permission is denied, under request code 1.
        importer.onRequestPermissionsResult(1, asked, denied);
        assertArrayEquals(new String[]{"ToolsGo", "nativeKGToolsCallback", ""}, last());
    }

    @Test
    public void savePictureToAlbumAsksForStorageThenSaves() throws Exception {
        File picture = picture("shot.png");
        // Saving first opens PermissionSplashActivity, which requests storage access under code
        // 1021.
        UnityBridge.savePicture2Album(picture.getPath());
        PermissionSplashActivity splash = Robolectric.buildActivity(PermissionSplashActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        splash.onRequestPermissionsResult(1021, asked, denied);
        assertArrayEquals(new String[]{"ToolsGo", "nativeKGToolsSavePictureCallback",
                "{\"code\":1,\"message\":\"no permission\"}"}, last());

        UnityBridge.savePicture2Album(picture.getPath());
        splash = Robolectric.buildActivity(PermissionSplashActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every asked permission
        // counts as granted.
        int[] granted = new int[asked.length];
        splash.onRequestPermissionsResult(1021, asked, granted);
        assertArrayEquals(new String[]{"ToolsGo", "nativeKGToolsSavePictureCallback",
                "{\"code\":0,\"message\":\"success\"}"}, last());
    }
}
