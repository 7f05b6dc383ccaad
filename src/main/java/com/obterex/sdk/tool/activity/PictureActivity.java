/*
 * Gets an image either from the document picker or from the camera, optionally crops it, and hands
 * the resulting file to registered callbacks. onCreate reads the source type and output size from
 * the intent, chooses the working file crop_image, registers the result launchers and starts the
 * selector unless it is being recreated. The picked image is copied into crop_image and the camera
 * writes into it. The crop step reads and writes that same file through a FileProvider uri. Every
 * path ends in callback, which finishes the activity and notifies each callback in the static
 * CALLBACKS map, and the map is cleared when the activity finishes.
 */
package com.obterex.sdk.tool.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.obterex.sdk.tool.FPPictureSelector;
import com.obterex.sdk.tool.R;
import com.obterex.sdk.tool.callback.Callback;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.tool.provider.FPFileProvider;
import com.obterex.sdk.tool.thread.ThreadUtil;
import com.obterex.sdk.tool.util.FPIOUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PictureActivity extends AppCompatActivity {
    public static final String IMAGE_FROM_TYPE = "image_from_type";
    public static final String OUTPUT_WIDTH = "output_width";
    public static final String OUTPUT_HEIGHT = "output_height";
    /**
     * Bundle key that keeps crop_image's path across recreation, so a pending camera or crop
     * result lands in the same file.
     */
    private final static String SAVE_CROP_FILE = "SAVE_CROP_FILE";
    public static final int PICK_IMAGE = 0;
    public static final int TAKE_PICTURE = 1;
    /**
     * Shared by all instances and keyed by tag, but a result goes to every registered callback
     * regardless of its tag.
     */
    private final static Map<String, Callback<File>> CALLBACKS = new ConcurrentHashMap<>();

    /**
     * Working file named <millis>_crop.png in the picture cache dir: target of the copy, the
     * camera output and the crop output.
     */
    private File crop_image;
    private int mImageFromType = PICK_IMAGE;
    /**
     * These defaults are replaced in onCreate by the intent extras, which default to 0; a 0 in
     * either dimension skips cropping.
     */
    private int mOutputWidth = 128;
    private int mOutputHeight = 128;

    private ActivityResultLauncher<Uri> takePicture;
    private ActivityResultLauncher<String[]> selectPictureLauncher;


    private ActivityResultLauncher<Uri> cropImageLauncher;
    private ActivityResultLauncher<String[]> requestPermissionLauncher;
    /**
     * Finishes first, then notifies each callback through a snapshot of the map. A non-null file
     * goes to callback(file); otherwise onFail receives the code, which in this class is 0 for
     * success, -1 for a failure, -2 for a cancel and -3 for denied permission. With no callbacks
     * registered the activity still finishes.
     */
    private void callback(int statusCode, String msg, File file) {
        finish();
        if (CALLBACKS.isEmpty()) {
            return;
        }
        List<Callback<File>> callbacks = new ArrayList<>(CALLBACKS.values());
        for (Callback<File> callback : callbacks) {
            if (file != null) {
                callback.callback(file);
            } else {
                callback.onFail(statusCode, msg);
            }
        }
    }

    /**
     * Returns true only when every permission is granted. Otherwise it shows a non-cancelable
     * dialog whose OK button launches the permission request and returns false; the request result
     * later re-enters startSelector. A null array returns false without showing a dialog.
     */
    private boolean checkPermission(String... permissions) {
        if (permissions == null) {
            return false;
        }
        boolean lack = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                lack = true;
                break;
            }
        }

        if (lack) {
            new AlertDialog.Builder(this).setMessage(R.string.fp_tools__take_picture_permission_desc)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        requestPermissionLauncher.launch(permissions);
                    })
                    .setCancelable(false)
                    .create()
                    .show();
            return false;
        }
        return true;
    }

    private void cropImage(Uri uri) {
        try {
            cropImageLauncher.launch(uri);
        } catch (ActivityNotFoundException e) {
            FunLog.w("[PictureActivity|cropImage] no crop app", e);
            // A device with no handler for the crop action ends the flow with -1 instead of
            // crashing.
            callback(-1, "crop image not supported", null);
        }
    }

    private void pickImage() {
        // Launch the picker once the activity is resumed
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                // Removing the observer before launching means the picker opens only once,
                // although the activity resumes again when the picker returns.
                getLifecycle().removeObserver(this);
                selectPictureLauncher.launch(new String[] {"image/*"});
            }
        });
    }

    /**
     * The guard keeps the launchers registered once per instance. This runs in every onCreate,
     * including recreation, because the Activity Result API requires registration before the
     * activity starts; a recreated instance gets pending results only this way.
     */
    private void registerActivityResult() {
        if (selectPictureLauncher != null) {
            return;
        }
        selectPictureLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> {
            if (uri == null) {
                callback(-2, "user cancel", null);
                FunLog.i(FPPictureSelector.TAG + "selectPicture isEmpty" + hashCode());
                return;
            }
            FunLog.i(FPPictureSelector.TAG + "selectPicture" + uri);
            // Copying from the content resolver runs off the UI thread, and every outcome is
            // posted back to the UI thread. A successful, non-empty copy is cropped through a
            // FileProvider uri for crop_image, or delivered as-is when there is no output size.
            ThreadUtil.exec(() -> {
                try {
                    boolean isSave = FPIOUtil.copyStreamToFile(getContentResolver().openInputStream(uri), new FileOutputStream(crop_image));
                    if (isSave && crop_image.exists() && crop_image.length() > 0) {
                        if (mOutputWidth != 0 && mOutputHeight != 0) {
                            ThreadUtil.runOnUi(() -> {
                                cropImage(FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), crop_image));
                            });
                        } else {
                            ThreadUtil.runOnUi(() -> {
                                callback(0, "success", crop_image);
                            });
                        }
                    } else {
                        ThreadUtil.runOnUi(() -> {
                            callback(-1, "copy image failed", null);
                        });
                    }
                } catch (Exception e) {
                    ThreadUtil.runOnUi(() -> {
                        // If opening or copying the stream throws, the crop is tried directly on
                        // the picked uri instead.
                        cropImage(uri);
                    });
                }
            });
        });
        requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> {
            // An empty result leaves the activity open without reporting anything.
            if (result == null || result.isEmpty()) return;

            List<String> grantedPermissionList = new ArrayList<String>();
            for (Map.Entry<String, Boolean> item : result.entrySet()) {
                // Despite its name, the list collects each permission whose value is not TRUE, so
                // an empty list means all were granted. In that case startSelector runs again, and
                // for the camera the permission check now passes.
                if (!Boolean.TRUE.equals(item.getValue())) {
                    grantedPermissionList.add(item.getKey());
                }
            }
            if (grantedPermissionList.isEmpty()) {
                startSelector();
            } else {
                Toast.makeText(this, getText(R.string.fp_tools__take_picture_permission_failed), Toast.LENGTH_LONG).show();
                callback(-3, "user denied permission ", null);
            }

        });
        takePicture = registerForActivityResult(new ActivityResultContracts.TakePicture(), result -> {
            FunLog.i(FPPictureSelector.TAG + " takePicture:" + result);
            // Without registered callbacks, no one waits for the photo, so the activity just
            // closes.
            if (CALLBACKS.isEmpty()) {
                finish();
                return;
            }
            if (Boolean.TRUE.equals(result)) {
                // The camera wrote into crop_image through the FileProvider uri, so that same uri
                // feeds the crop.
                if (mOutputWidth != 0 && mOutputHeight != 0) {
                    cropImage(FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), crop_image));
                } else {
                    callback(0, "success", crop_image);
                }
            } else {
                callback(-2, "user cancel", null);
            }
        });
        cropImageLauncher = registerForActivityResult(new ActivityResultContract<Uri, File>() {
            @NonNull
            @Override
            public Intent createIntent(@NonNull Context context, Uri uri) {
                // Aspect and output size both take the requested dimensions; for example, 200 by
                // 100 gives a 2:1 aspect and a 200 x 100 image. EXTRA_OUTPUT is the input uri
                // itself, so the crop overwrites its source, and the grant flags let the crop app
                // read and write it.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", mOutputWidth);
                intent.putExtra("aspectY", mOutputHeight);
                intent.putExtra("outputX", mOutputWidth);
                intent.putExtra("outputY", mOutputHeight);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return intent;
            }

            @Override
            public File parseResult(int resultCode, @Nullable Intent intent) {
                // On success, crop_image is returned if it exists; otherwise the "data" bitmap
                // extra is saved into it. Each failure path reports through callback itself and
                // returns null: -1 if reading the bitmap throws, -2 if the result is not OK or no
                // bitmap could be saved.
                if (resultCode == Activity.RESULT_OK) {
                    //当set了output之后，intent传回的uri为null，图片会保存至output对应的值，这里做兼容处理，默认取原始image路径
                    if (crop_image.exists()) {
                        return crop_image;
                    } else {
                        try {
                            Bundle bundle = intent.getExtras();
                            Bitmap bitmap = (Bitmap) bundle.get("data");
                            if (bitmap != null && saveBitmapToFile(bitmap, crop_image)) {
                                return crop_image;
                            }
                        } catch (Exception e) {
                            callback(-1, "get bitmap failed", null);
                            FunLog.w("[PictureActivity|onActivityResult]==> get bitmap failed", e);
                            return null;
                        }
                    }
                }
                callback(-2, "user cancel", null);
                return null;
            }
        }, image -> {
            // Null means parseResult has already reported the failure, so returning here avoids a
            // second report.
            if (image == null) {
                return;
            }
            callback(0, null, image);
        });
    }

    public static void registerSelectCallback(String tag, Callback<File> ca) {
        // Empty tags and null callbacks are ignored. The put is posted through
        // ThreadUtil.runOnUiAfter rather than done inline, and the same tag replaces the earlier
        // callback.
        if (!TextUtils.isEmpty(tag) && ca != null) {
            ThreadUtil.runOnUiAfter(() -> {
                CALLBACKS.put(tag, ca);
            });
        }
    }

    /**
     * Any existing file is replaced by a JPEG at quality 100, and the stream is closed in finally
     * whether or not the write succeeds.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return true;
        } catch (Exception e) {
            FunLog.w("[ImageImportActivity|saveBitmapToFile]==> saveBitmapToFile failed: " + file, e);
            return false;
        } finally {
            FPIOUtil.close(out);
        }
    }

    private void startSelector() {

        // Values other than PICK_IMAGE and TAKE_PICTURE start nothing.
        switch (mImageFromType) {
            case PICK_IMAGE: pickImage(); break;
            case TAKE_PICTURE: takePicture(); break;
        }
    }

    private void takePicture() {
        // When the permission is missing, the dialog and request flow take over and call
        // startSelector again once it is granted.
        if (!checkPermission(Manifest.permission.CAMERA)) {
            return;
        }
        final Uri imageUri = FPFileProvider.getUriForFile(this, FPFileProvider.getAuthority(), crop_image);
        // Launch the camera once the activity is resumed
        getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onResume(@NonNull LifecycleOwner owner) {
                DefaultLifecycleObserver.super.onResume(owner);
                getLifecycle().removeObserver(this);
                takePicture.launch(imageUri);
            }
        });
    }

    public static void unregisterCallback(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        // Removal is posted the same way as registration.
        ThreadUtil.runOnUiAfter(() -> {
            CALLBACKS.remove(tag);
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FunLog.i("PictureActivity onCreate" + hashCode());
        Intent intent = getIntent();
        
        if (intent == null) {
            callback(-1, "data is empty", null);
            return;
        }
        
        mImageFromType = intent.getIntExtra(IMAGE_FROM_TYPE, PICK_IMAGE);
        // The size extras default to 0, so a caller that omits them gets no crop.
        mOutputWidth = intent.getIntExtra(OUTPUT_WIDTH, 0);
        mOutputHeight = intent.getIntExtra(OUTPUT_HEIGHT, 0);
        
        if (savedInstanceState != null) {
            FunLog.w(FPPictureSelector.TAG, "[PictureActivity|onCreate]==> recreate after low memory killed");
            File cacheDir = FPPictureSelector.getCacheDir(this);
            final String saveFile = new File(cacheDir, System.currentTimeMillis() + "_crop.png").getAbsolutePath();
            // A new instance's crop_image is still null here, so when the bundle lacks the key the
            // fallback is a fresh timestamped file in the cache dir.
            String cropFile = savedInstanceState.getString(SAVE_CROP_FILE, crop_image != null ? crop_image.getAbsolutePath() : saveFile);
            crop_image = new File(cropFile);
        } else {
            File cacheDir = FPPictureSelector.getCacheDir(this);
            crop_image = new File(cacheDir, System.currentTimeMillis() + "_crop.png");
            FunLog.d(FPPictureSelector.TAG, "[PictureActivity|onCreate]==> create PictureActivity");
        }

        // The screen only shows a centered "Uploading..." label built in code while the picker,
        // camera or crop app is in front.
        RelativeLayout layout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView textView = new TextView(this);
        textView.setText("Uploading...");
        textView.setTextSize(10);
        textView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(textView, rl);
        setContentView(layout, rp);

        registerActivityResult();

        // A recreated activity gets the pending picker, camera or crop result instead.
        if (savedInstanceState == null) {
            startSelector();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FunLog.i(FPPictureSelector.TAG + " onDestroy" + hashCode());
        // Every callback is dropped when the flow ends, including ones registered for a later
        // flow; a recreated activity keeps them for its result.
        if (isFinishing()) {
            CALLBACKS.clear();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FunLog.w(FPPictureSelector.TAG, "[PictureActivity|onSaveInstanceState]==> recreate after low memory killed");
        // Saved so that the recreated instance reads the same path back in onCreate.
        outState.putString(SAVE_CROP_FILE, crop_image.getAbsolutePath());
    }
}
