/*
 * Requests the runtime permissions named in its launching intent and reports the outcome to the
 * callback held by PermissionUtils. onCreate requests the whole array when any permission is
 * missing; otherwise it finishes and reports success. onRequestPermissionsResult then reports 0
 * when all were granted or 1 otherwise, and finishes. Code 2 is reported when there is no intent.
 */
package com.obterex.sdk.tool.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import com.obterex.sdk.tool.R;
import com.obterex.sdk.tool.callback.PermissionCallback;
import com.obterex.sdk.tool.util.PermissionUtils;

public class PermissionAcitivity extends Activity {
    public final static String PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1001;

    /**
     * The callback is read from PermissionUtils at report time, and the result is dropped when
     * none is set.
     */
    private void callback(int code, String msg) {
        PermissionCallback callback = PermissionUtils.getPermissionCallback();
        if (callback != null) {
            callback.onResult(code, msg);
        }
    }

    /**
     * Passing zero animations closes the activity without a visible transition.
     */
    private void finishSelf() {
        finish();
        overridePendingTransition(0, 0);
    }

    private void hideSystemNavigationBar() {
        // SDK 12 to 18 hides the navigation and status bars. SDK 19 and up hides them in
        // sticky immersive mode. SDK 11 and below change nothing here.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // From SDK 28 the window may draw into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Returns true only when a request was launched, which needs SDK 23 or higher and at least one
     * permission not granted. In that case the whole array is requested, not only the missing
     * ones. Below SDK 23 it returns false, since such permissions are granted at install.
     */
    public boolean isNeedRequestPermissions(Activity activity, String[] permsion, int REQUEST_CODE) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean lack = false;
            for (String permission : permsion) {
                if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    lack = true;
                    break;
                }
            }
            if (lack) {
                ActivityCompat.requestPermissions(activity, permsion, REQUEST_CODE);
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the content extend behind the system bars, which the next call hides.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        hideSystemNavigationBar();

        setContentView(R.layout.permission_acitivity);

        Intent intent = getIntent();
        if (intent != null) {
            String[] permissions = intent.getStringArrayExtra(PERMISSIONS);
            if (permissions == null || permissions.length == 0) {
                // Nothing to request; no callback is sent
                return;
            }
            // When a request is launched the activity stays open, and the outcome arrives in
            // onRequestPermissionsResult under REQUEST_CODE.
            boolean needRequest = isNeedRequestPermissions(this, permissions, REQUEST_CODE);
            if (!needRequest) {
                // finish only schedules the close, so the success callback still runs right after
                // it.
                finishSelf();
                callback(0, "success");
            }
        } else {
            callback(2, "param error");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes are ignored. An empty grantResults array is reported
        // as a rejection.
        if (REQUEST_CODE == requestCode) {
            boolean isAllGranted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            // For example, grant results {GRANTED, DENIED} report 1 and {GRANTED} reports 0.
            if (isAllGranted) {
                callback(0, "success!");
            } else {
                callback(1, "User rejects");
            }
            finishSelf();
        }
    }
}
