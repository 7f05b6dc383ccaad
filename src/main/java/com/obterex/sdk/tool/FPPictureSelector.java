package com.obterex.sdk.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obterex.sdk.tool.activity.PictureActivity;
import com.obterex.sdk.tool.callback.Callback;
import com.obterex.sdk.tool.callback.PermissionCallback;
import com.obterex.sdk.tool.thread.ThreadUtil;
import com.obterex.sdk.tool.util.FunFileUtil;
import com.obterex.sdk.tool.util.FunJson;
import com.obterex.sdk.tool.util.PermissionUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * Static entry points for picking, taking and saving pictures. Picking and taking run inside
 * PictureActivity.
 */
public class FPPictureSelector {
    public final static String TAG = "=tool=  PictureSelector ";
    private static File cacheDir;

    /**
     * This function will get photo from camera.
     * @param activity The activity that starts the picture flow. Nothing happens when it is null.
     * @param outputWidth If outputWidth != 0 and outputHeight != 0, the image taken will be cropped. Else, not crop.
     * @param outputHeight Same as outputWidth.
     * @param callback Receives the absolute path of the image file, or onFail on error. Nothing happens when it is null.
     */
    public static void camera(Activity activity, int outputWidth, int outputHeight, Callback<String> callback) {
        if (activity == null || callback == null) {
            return;
        }

        // Called for its side effect. On first use it creates and empties the cache directory
        // where PictureActivity writes its output file.
        getCacheDir(activity);
        String tag = "camera_picture";

        // PictureActivity hands each result to every registered callback. Removing this one after
        // either outcome keeps it from also receiving a later flow's result. A second call with
        // the same tag replaces the earlier registration.
        PictureActivity.registerSelectCallback(tag, new Callback<File>() {
            @Override
            public void callback(File data) {
                // PictureActivity calls callback only with a non-null file; all other outcomes go
                // to onFail.
                callback.callback(data.getAbsolutePath());
                PictureActivity.unregisterCallback(tag);
            }

            @Override
            public void onFail(int statusCode, String msg) {
                callback.onFail(statusCode, msg);
                PictureActivity.unregisterCallback(tag);
            }
        });

        Intent intent = new Intent(activity, PictureActivity.class);
        // With both sizes nonzero, the result is cropped to exactly outputWidth x outputHeight.
        intent.putExtra(PictureActivity.IMAGE_FROM_TYPE, PictureActivity.TAKE_PICTURE);
        intent.putExtra(PictureActivity.OUTPUT_WIDTH, outputWidth);
        intent.putExtra(PictureActivity.OUTPUT_HEIGHT, outputHeight);
        activity.startActivity(intent);
    }

    /***
     * Deletes the picture cache directory and creates it again empty.
     */
    public static void clearCache() {
        // Does nothing until getCacheDir has set cacheDir. Exceptions are swallowed, so the
        // directory may be left missing.
        if (cacheDir == null) {
            return;
        }
        try {
            FunFileUtil.deleteFolder(cacheDir);
            cacheDir.mkdirs();
        } catch (Exception ignored) {

        }
    }

    /**
     * The first call with a non-null context in this process resolves the directory and empties
     * it, which drops files left from earlier runs. Later calls return the same File whatever
     * context is passed. A null context returns null and caches nothing.
     */
    public static synchronized File getCacheDir(Context activity) {
        if (activity == null) {
            return null;
        }

        if (cacheDir == null) {
            cacheDir = FunFileUtil.getFilesCacheDir(activity, "tmp_picture");
            clearCache();
        }
        return cacheDir;
    }

    /**
     * Save the png/jpg image to system picture album.
     * To do this, you need to have permission WRITE_EXTERNAL_STORAGE.
     * @param activity It can not be null. The activity used to request the permission and save the image.
     * @param imagePath Path of the image file to add to the album, used when imageData is null or empty. If both are missing, it will go into callback onFail.
     * @param imageData Image data, byte. If it is not null or empty, an image file is built from it and saved instead of imagePath.
     * @param type Reserved, not used.
     * @param callback If execute successfully, it will land in callback.callback() with a JSON string of code 1 and message "save success". Otherwise it will land in onFail.
     */
    public static void savePicture(Activity activity, String imagePath, byte[] imageData, int type, Callback<String> callback) {
        // All work, including building a file from imageData, runs off the calling thread.
        // imageData takes precedence over imagePath.
        ThreadUtil.exec(() -> {
            File imageFile = null;
            if (imageData == null || imageData.length == 0) {
                if (!TextUtils.isEmpty(imagePath)) {
                    imageFile = new File(imagePath);
                }
            } else {
                imageFile = FunFileUtil.bytesToImageFile(activity, imageData);
            }
            // Effectively final copy so the permission callback can capture it.
            File finalImageFile = imageFile;

            PermissionUtils.checkOrRequestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionCallback() {
                @Override
                public void onResult(int code, String msg) {
                    // 0 means every permission was granted. The other codes from
                    // PermissionAcitivity are 1 for rejected and 2 for a missing intent. Saving
                    // runs on the UI thread.
                    if (code == 0) {
                        activity.runOnUiThread(() -> {
                            if (finalImageFile != null) {
                                boolean isSave = FunFileUtil.saveImageToSystemAlbum(activity, finalImageFile);
                                if (isSave) {
                                    JSONObject json = FunJson.put(null, "code", 1);
                                    FunJson.put(json, "message", "save success");
                                    callback.callback(json.toString());
                                } else {
                                    callback.onFail(0, "save picture fail!");
                                }
                            } else {
                                // A missing file is reported only after permission has been
                                // granted.
                                callback.onFail(0, "param error!");
                            }
                        });
                    } else {
                        // Every non-zero permission code is reported with status 0.
                        callback.onFail(0, "no permission");
                    }
                }
            });
        });
    }

    /**
     * This function will pick an image with the system document picker (ACTION_OPEN_DOCUMENT).
     * @param activity The activity that starts the picture flow. Nothing happens when it is null.
     * @param outputWidth If outputWidth != 0 and outputHeight != 0, the image selected will be cropped. Else, not crop.
     * @param outputHeight Same as outputWidth.
     * @param callback Receives the absolute path of the image file, or onFail on error. Nothing happens when it is null.
     */
    public static void selectPicture(Activity activity, int outputWidth, int outputHeight, Callback<String> callback) {
        if (activity == null || callback == null) {
            return;
        }

        getCacheDir(activity);
        String tag = "select_picture";

        PictureActivity.registerSelectCallback(tag, new Callback<File>() {
            @Override
            public void callback(File data) {
                callback.callback(data.getAbsolutePath());
                PictureActivity.unregisterCallback(tag);
            }

            @Override
            public void onFail(int statusCode, String msg) {
                callback.onFail(statusCode, msg);
                PictureActivity.unregisterCallback(tag);
            }
        });

        Intent intent = new Intent(activity, PictureActivity.class);
        intent.putExtra(PictureActivity.IMAGE_FROM_TYPE, PictureActivity.PICK_IMAGE);
        intent.putExtra(PictureActivity.OUTPUT_WIDTH, outputWidth);
        intent.putExtra(PictureActivity.OUTPUT_HEIGHT, outputHeight);
        activity.startActivity(intent);
    }

}
