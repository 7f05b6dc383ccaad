/*
 * Runs a runtime permission request inside a translucent, full-screen activity that closes itself
 * once the outcome is settled. ChatUtil.isNeedRequestPermissions starts it and passes the
 * permission names, a settings prompt and the button labels as intent extras. onCreate drops
 * permissions that are already granted and posts the first request. onRequestPermissionsResult
 * then re-asks while retries remain, and afterwards can show a dialog that either asks again or
 * opens the app's system settings page. permissionsList, requestCode and count carry state between
 * these callbacks.
 */
package com.obterex.sdk.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obterex.sdk.chat.util.ChatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionsActivity extends AppCompatActivity {

    /**
     * Intent extra keys read in onCreate; ChatUtil.isNeedRequestPermissions writes values under
     * the same keys.
     */
    public static final String PERMISSIONS_LIST = "permissionsList";
    public static final String PERMISSIONS_MSG = "permissionsMsg";

    /**
     * Extra keys for the dialog's button labels, read in onCreate alongside the two above.
     */
    public static String PERMISSIONS_OK_MSG = "permissionsOkMsg";
    public static String PERMISSIONS_CANCEL_MSG = "permissionsCancelMsg";

    private String okMsg;
    private String cancelMsg;

    /**
     * Message for the dialog shown once automatic retries run out; if it is empty or missing, the
     * activity just finishes instead.
     */
    private String permissionMsg;
    /**
     * Code sent with each request; a result carrying any other code is ignored and the activity
     * finishes.
     */
    private int requestCode;
    private Handler handler;
    /**
     * Permissions not yet granted; it shrinks as grants arrive, and each re-request asks for
     * exactly what is left.
     */
    private final List<String> permissionsList = new ArrayList<>();

    /**
     * Request budget: onCreate spends one on the first request, leaving one automatic retry after
     * a denial, so at most two automatic requests happen before the dialog or finish.
     */
    private int count = 2;

    /**
     * Opens the system app-details settings page for this package, where the user can grant
     * permissions that can no longer be requested; NEW_TASK allows the start from any context, and
     * any failure to start is swallowed.
     */
    public static void gotoAppDetailSettingIntent(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
            intent.setData(uri);
            activity.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears the window background and sets window alpha to 0.6 so the screen behind stays visible
     * under the permission UI; also keeps the screen on while shown.
     */
    private void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(null);
        window.getDecorView().setBackgroundColor(0);
        WindowManager.LayoutParams l = window.getAttributes();
        if (l != null) {
            l.alpha = 0.6f;
            l.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            window.setAttributes(l);
        }
    }

    @Override
    public void finish() {
        super.finish();
        //Finish without a transition animation
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChatUtil.setFullScreen(getWindow());

        setTranslucent(this);

        // Main-looper handler that delays each request: 200 ms for the first one, 1000 ms for
        // retries.
        handler = new Handler(getMainLooper());

        Intent intent = getIntent();
        if (intent != null) {
            String[] permissions = intent.getStringArrayExtra(PERMISSIONS_LIST);
            this.permissionMsg = intent.getStringExtra(PERMISSIONS_MSG);
            this.okMsg = intent.getStringExtra(PERMISSIONS_OK_MSG);
            this.cancelMsg = intent.getStringExtra(PERMISSIONS_CANCEL_MSG);
            // When the OK label is empty, both labels take the platform defaults, even if a Cancel
            // label was given.
            if (TextUtils.isEmpty(okMsg)) {
                this.okMsg = getString(android.R.string.ok);
                this.cancelMsg = getString(android.R.string.cancel);
            }
            if (permissions != null && permissions.length > 0) {
                requestCode = ChatUtil.getId();
                //Android 6.0 or above requires dynamic authorization
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionsList.addAll(Arrays.asList(permissions));
                    // Example: for CAMERA and RECORD_AUDIO with CAMERA already granted, only
                    // RECORD_AUDIO stays in the list and is requested.
                    for (String permission : permissions) {
                        //If it is already authorized, not process again
                        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                            permissionsList.remove(permission);
                        }
                    }
                    //If there are permissions to apply, apply immediately
                    if (!permissionsList.isEmpty()) {
                        // A fresh code from ChatUtil.getId ties the coming result to this request.
                        requestCode = ChatUtil.getId();
                        count--;
                        // Requests after 200 ms and returns without finishing; the outcome arrives
                        // in onRequestPermissionsResult.
                        handler.postDelayed(() -> ActivityCompat.requestPermissions(PermissionsActivity.this,
                                permissionsList.toArray(new String[0]), requestCode), 200L);
                        return;
                    }
                }
            }
        }
        // Reached with no intent, no permissions, below Android 6.0, or when everything was
        // already granted.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int receivedCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(receivedCode, permissions, grantResults);
        if (receivedCode == requestCode) {
            //An empty result means the request was interrupted, so request again
            if (permissions.length == 0) {
                // This retry does not spend count; if nothing is pending, handling falls through
                // to the normal checks below.
                String[] shouldRequest = permissionsList.toArray(new String[0]);
                if (shouldRequest.length != 0) {
                    handler.postDelayed(() -> ActivityCompat.requestPermissions(PermissionsActivity.this, shouldRequest, receivedCode), 1000L);
                    return;
                }
            }
            // Whether the permission is authorized
            if (grantResults.length > 0) {
                // grantResults indices match the permissions array, so each granted name is
                // removed from the pending list.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        permissionsList.remove(permissions[i]);
                    }
                }
            }
            //If you have not authorized, continue to apply
            if (!permissionsList.isEmpty()) {
                String[] shouldRequest = permissionsList.toArray(new String[0]);
                // With count at 1 after onCreate, one more automatic request is made; the next
                // denial reaches the dialog.
                if (count > 0) {
                    handler.postDelayed(() -> ActivityCompat.requestPermissions(PermissionsActivity.this, shouldRequest, receivedCode), 1000L);
                    count--;
                    return;
                }

                // No message means no settings prompt: the activity closes with the permissions
                // still denied.
                if (TextUtils.isEmpty(permissionMsg)) {
                    finish();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setMessage(permissionMsg)
                        .setPositiveButton(okMsg, (dialog, which) -> {
                            dialog.dismiss();
                            // If the system would still show its own prompt for any pending
                            // permission, ask again directly; otherwise send the user to the app's
                            // settings page and close.
                            for (String permission : shouldRequest) {
                                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                                    ActivityCompat.requestPermissions(PermissionsActivity.this, shouldRequest, receivedCode);
                                    count--;
                                    return;
                                }
                            }
                            gotoAppDetailSettingIntent(PermissionsActivity.this);
                            finish();
                        })
                        .setNegativeButton(cancelMsg, (dialog, which) -> {
                            dialog.dismiss();
                            finish();
                        })
                        .setOnCancelListener(dialog -> finish());
                AlertDialog dialog = builder.show();
                // The dialog has its own window, so full screen is applied to it separately.
                ChatUtil.setFullScreen(dialog.getWindow());
                return;
            }
        }
        // Reached when the result code differs, or when every requested permission was granted.
        finish();
    }

}
