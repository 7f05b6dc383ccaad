/*
 * Gets one image for Unity: it checks permissions, opens the camera or gallery, sends the result
 * to the system crop activity, saves the crop as a JPEG and passes its path to
 * UnityBridge.notifyUnity. A denial, cancel or failure sends an empty string instead. The flow
 * runs onCreate, then requestPermissions and possibly onRequestPermissionsResult, then startWork,
 * then onActivityResult once for the capture or pick and again for the crop. Every stage uses the
 * same cached temp.jpg path. mRequestProcessed ensures Unity hears at most one result per
 * instance, and each notification finishes the activity.
 */
package com.lorlabex.tools.image_picker;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.lorlabex.tools.FileUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.premission.PermissionUtil;
import com.lorlabex.tools.unity.UnityBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import kg.sdk.tools.R;

/**
 * 导入一张图片，可以选择相机拍摄或从相册选择，图片会转换成JPEG格式，保存后的文件路径通知给Unity
 */
public class ImageImportActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * These values are matched against the image_from_type extra; PICK_IMAGE is also the default
     * when the extra is missing.
     */
    private static final int PICK_IMAGE = 0;
    private static final int CAPTURE_IMAGE = 1;

    /**
     * 提供临时文件的沙盒文件夹名称
     */
    private static final String TMP_DIR = "image_import";

    /**
     * 用于相机拍摄的权限
     */
    private static String[] ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * 用于相册获取图片的权限
     */
    private static String[] ALL_PERMISSIONS_FOR_PICK_IMAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    private int mImageFromType;

    /**
     * Read from output_width and output_height, 128 by default, and used as both the crop aspect
     * ratio and the output size, so 256 by 128 gives a 2:1 box.
     */
    private int mOutputWidth;
    private int mOutputHeight;

    /**
     * Request codes that tell onActivityResult which stage has returned.
     */
    private final int REQUEST_CODE_IMAGE_CAPTURE = 2000;
    private final int REQUEST_CODE_IMAGE_PICK = 2001;
    private final int REQUEST_CODE_IMAGE_CROP = 2002;

    private static final int REQUEST_PERMISSION_CODE = 0x01;
    // request from unity library is already processed
    private boolean mRequestProcessed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The filtered lists are stored back into the static arrays, so they are shared by all
        // later instances.
        ALL_PERMISSIONS_FOR_CAPTURE_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_CAPTURE_IMAGE);
        ALL_PERMISSIONS_FOR_PICK_IMAGE = PermissionUtil.compatiblePermissions(ALL_PERMISSIONS_FOR_PICK_IMAGE);

        Intent data = getIntent();
        mImageFromType = data.getIntExtra("image_from_type", PICK_IMAGE);
        mOutputWidth = data.getIntExtra("output_width", 128);
        mOutputHeight = data.getIntExtra("output_height", 128);


        // After a recreate, the picker or crop is still pending, so no new request starts and the
        // result arrives in onActivityResult; the layout below is built in both cases.
        if (savedInstanceState != null && savedInstanceState.getBoolean("low_memory_killed")) {
            KGLog.w("[sdk-log]", "[ImageImportActivity|onCreate]==> recreate after low memory killed");
        } else {
            KGLog.d("[sdk-log]", "[ImageImportActivity|onCreate]==> create ImageImportActivity");
            mRequestProcessed = false;
            boolean canWork = requestPermissions();
            if (canWork) {
                startWork();
            }
        }

        // A centered Uploading... label fills the screen while the picker, camera or crop activity
        // handles the request.
        RelativeLayout r = new RelativeLayout(this);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        TextView tv = new TextView(this);
        tv.setText("Uploading...");
        tv.setTextSize(10);
        tv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        r.addView(tv, p);
        setContentView(r, rl);
    }

    /**
     * Returns true when every permission for the chosen source is granted. Otherwise it shows a
     * non-cancelable dialog whose confirm button asks for the whole set, and returns false so
     * onCreate waits for onRequestPermissionsResult.
     */
    public boolean requestPermissions() {
        KGLog.d("[sdk-log]", "[ImageImportActivity|requestPermissions]==> requestPermissions");

        // Unknown source types fall back to the capture set.
        String[] allRequestPermissions = ALL_PERMISSIONS_FOR_CAPTURE_IMAGE;
        if (mImageFromType == CAPTURE_IMAGE) {
            allRequestPermissions = ALL_PERMISSIONS_FOR_CAPTURE_IMAGE;
        } else if (mImageFromType == PICK_IMAGE) {
            allRequestPermissions = ALL_PERMISSIONS_FOR_PICK_IMAGE;
        }


        boolean needRequestPermission = false;
        // Stops at the first permission not granted, since one is enough to ask again for all of
        // them.
        for (final String allNeedPermission : allRequestPermissions) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, allNeedPermission)) {
                needRequestPermission = true;
                break;
            }
        }

        if (needRequestPermission) {
            final String[] allNeedPermissions = allRequestPermissions;
            new AlertDialog.Builder(this)
                    .setMessage(R.string.sdk_tools__image_import_permission_desc)
                    .setPositiveButton(R.string.sdk_tools__confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(ImageImportActivity.this, allNeedPermissions, REQUEST_PERMISSION_CODE);
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            KGLog.i("[sdk-log]", "[ImageImportActivity|requestPermissions]==> requestPermissions return false");
            return false;
        }

        KGLog.i("[sdk-log]", "[ImageImportActivity|requestPermissions]==> requestPermissions return true");
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array, from an interrupted request, counts as a denial. Any denial
        // sends an empty path to Unity.
        boolean allGranted = permissions.length > 0;
        // A denial at any index marks the whole request as denied; each permission's outcome is
        // logged.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                KGLog.i_F("[sdk-log]", "[ImageImportActivity|onRequestPermissionsResult]==> {0} is not granted", permissions[i]);
            } else {
                KGLog.i_F("[sdk-log]", "[ImageImportActivity|onRequestPermissionsResult]==> {0} is granted", permissions[i]);
            }
        }

        // Only a full grant continues into startWork, which uses the source chosen in onCreate.
        if (allGranted) {
            startWork();
        } else {
            Toast.makeText(this, getText(R.string.sdk_tools__image_import_permission_failed), Toast.LENGTH_LONG).show();
            notifyUnityResult("");
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // read by onCreate when the system recreates this activity while the picker or crop is open
        outState.putBoolean("low_memory_killed", true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any stage that returns a code other than RESULT_OK, such as a cancel, ends with an empty
        // path.
        if (resultCode == Activity.RESULT_OK) {
            String tmpPngOutputFilePath = getTempOutputFilePath();
            if (requestCode == REQUEST_CODE_IMAGE_CAPTURE) {
                //拍摄
                Uri contentUri = FileUtil.getUriForFile(this, new File(tmpPngOutputFilePath));
                KGLog.d("[sdk-log]", "[ImageImportActivity|onActivityResult]==> REQUEST_CODE_IMAGE_CAPTURE RESULT_OK");

                // The camera wrote to the temp file given as EXTRA_OUTPUT, so a content Uri of
                // that file is what gets cropped.
                requestCropImage(contentUri);
            } else if (requestCode == REQUEST_CODE_IMAGE_PICK) {
                //图集中选择
                copyUriToFile(data.getData(), tmpPngOutputFilePath);
                // When the copy fails, copyUriToFile notifies Unity and sets mRequestProcessed, so
                // the crop is skipped here.
                if (mRequestProcessed) {
                    return;
                }
                KGLog.d("[sdk-log]", "[ImageImportActivity|onActivityResult]==> REQUEST_CODE_PICK_PHOTO RESULT_OK");
                Uri contentUri = FileUtil.getUriForFile(this, new File(tmpPngOutputFilePath));
                requestCropImage(contentUri);
            } else if (requestCode == REQUEST_CODE_IMAGE_CROP) {
                //剪切
                Bitmap bitmap = null;

                try {
                    // With return-data set, the crop may return the bitmap in the data extra; a
                    // null intent or extra throws, is caught, and leaves bitmap null.
                    Bundle extras = data.getExtras();
                    bitmap = (Bitmap) extras.get("data");
                } catch (Exception e) {
                    KGLog.w("[sdk-log]", "[ImageImportActivity|onActivityResult]==> get bitmap failed", e);
                }
                try {
                    // The fallback reads the crop output, which was written to the same temp file
                    // Uri that was passed as output.
                    if (bitmap == null) {
                        Uri uri = FileUtil.getUriForFile(this, new File(tmpPngOutputFilePath));
                        bitmap = loadBitmapByUri(uri);
                    }
                } catch (Exception e) {
                    KGLog.w("[sdk-log]", "[ImageImportActivity|onActivityResult]==> load bitmap failed", e);
                }


                // The path is sent to Unity only when the save succeeds; a null bitmap makes
                // the save return false and an empty path is sent.
                if (saveBitmapToFile(bitmap, tmpPngOutputFilePath)) {
                    notifyUnityResult(tmpPngOutputFilePath);
                } else {
                    notifyUnityResult("");
                }
            }
        } else {
            notifyUnityResult("");
        }
    }

    private void startWork() {
        KGLog.i("[sdk-log]", "[ImageImportActivity|startWork]");
        switch (mImageFromType) {
            case PICK_IMAGE:
                requestPickImage();
                break;
            case CAPTURE_IMAGE:
                requestCaptureImage();
                break;
            // An unknown type finishes without notifying Unity.
            default:
                finish();
                KGLog.w("[sdk-log]", "[ImageImportActivity|startWork]==> not found this type, finish current activity");
                break;
        }
    }

    /**
     * A null content becomes an empty string; only the first call per instance reaches Unity, but
     * every call finishes the activity.
     */
    private void notifyUnityResult(String content) {
        if (content == null) {
            content = "";
        }
        if (!mRequestProcessed)
            UnityBridge.notifyUnity(content);

        finish();
        // Setting the flag means any later result that arrives before destruction is ignored.
        mRequestProcessed = true;
    }

    /**
     * The camera writes the full image into the temp file through a content Uri from
     * FileUtil.getUriForFile, with read and write grants on the intent.
     */
    private void requestCaptureImage() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File tempFile = new File(getTempOutputFilePath());

        Uri outputContentUri = FileUtil.getUriForFile(this, tempFile);

        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // On N and above, this package is also granted write access to the Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            grantUriPermission(getPackageName(), outputContentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputContentUri);
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputContentUri);
        }


        startActivityForResult(cameraIntent, REQUEST_CODE_IMAGE_CAPTURE);

    }

    /**
     * The same Uri is both input and output, so the crop result replaces the temp file the source
     * came from.
     */
    private void requestCropImage(Uri uri) {
        try {
            // Create Intent
            Intent intent = new Intent("com.android.camera.action.CROP");
            // Set type
            intent.setDataAndType(uri, "image/*");
            // Set crop view
            intent.putExtra("crop", "true");
            // Crop box aspect ratio follows the output size
            intent.putExtra("aspectX", mOutputWidth);
            intent.putExtra("aspectY", mOutputHeight);
            // The output picture width and height size
            intent.putExtra("outputX", mOutputWidth);
            intent.putExtra("outputY", mOutputHeight);

            // Asks for the cropped bitmap in the result intent, which onActivityResult reads
            // first.
            intent.putExtra("return-data", true);

            intent.putExtra("output", uri);

            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Running Cropping
            startActivityForResult(intent, REQUEST_CODE_IMAGE_CROP);

        } catch (ActivityNotFoundException e) {
            // When no crop app exists, a toast is shown and Unity gets an empty path.
            KGLog.w("[sdk-log]", "[ImageImportActivity|requestCropImage]==> crop image failed", e);
            Toast.makeText(this, "crop image not supported", Toast.LENGTH_SHORT).show();
            notifyUnityResult("");
        }
    }

    /**
     * Creates the temp file before the gallery opens; the picked image is copied into it on
     * return.
     */
    private void requestPickImage() {
        FileUtil.createFile(new File(getTempOutputFilePath()));
        Intent imageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // EXTRA_LOCAL_ONLY asks the gallery for images already on the device.
        imageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(imageIntent, REQUEST_CODE_IMAGE_PICK);
    }

    /**
     * Always the same temp.jpg under the image_import cache folder, so each run overwrites the
     * last image and every stage shares one file.
     */
    private String getTempOutputFilePath() {
        String path = FileUtil.getFilesCacheDir(this, ImageImportActivity.TMP_DIR) + "/temp.jpg";
        KGLog.d("[sdk-log]", "[ImageImportActivity|getTempOutputFilePath]==> " + path);
        return path;
    }

    /**
     * Replaces any existing file and writes the bitmap as JPEG at quality 100; a null bitmap or an
     * I/O error is logged and gives false.
     */
    private boolean saveBitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ImageImportActivity|saveBitmapToFile]==> saveBitmapToFile failed: " + path, e);
            return false;
        } finally {
            KGTools.closeIO(out);
        }
        return true;
    }

    /**
     * Failures are logged and an empty path is sent to Unity, so the crop does not start.
     */
    private void copyUriToFile(Uri uri, String path) {
        // Copies the picked content in 1024-byte chunks over any existing file at path.
        InputStream in = null;
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(path);
            int l;
            byte[] bt = new byte[1024] ;
            while ((l = in.read(bt)) != -1) {
                out.write(bt, 0, l);
            }

            out.flush();
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ImageImportActivity|copyUriToFile]==> copy failed", e);
            notifyUnityResult("");
        } finally {
            KGTools.closeIO(in, out);
        }
    }

    /**
     * Decodes the image through MediaStore and writes it back to the temp path; it returns null on
     * failure, which the save in onActivityResult turns into an empty path.
     */
    protected Bitmap loadBitmapByUri(Uri uri) {
        Bitmap image = null;

        try {
            image = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            // saveBitmapToFile in onActivityResult repeats this save with the same bitmap.
            saveBitmapToFile(image, getTempOutputFilePath());
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[ImageImportActivity|loadBitmapByUri]==> ERROR", e);
        }

        return image;
    }
}
