/*
 * Full-screen activity that runs one permission request described by the PermissionParam extra.
 * onCreate either shows a notification guide snackbar or issues the system request; the result
 * updates the param's statuses, reports them through PermissionUtil.callbackPermissions, and, if
 * anything is still not granted, shows the forbid or content hint. Each snackbar finishes the
 * activity when dismissed, and back presses do nothing, so it closes only through finishSelf.
 */
package com.lorlabex.tools.premission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;

import com.google.android.material.snackbar.Snackbar;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.ThreadUtil;

import java.util.Map;

import kg.sdk.tools.R;

public class PermissionSplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    public static final String PERMISSION_PARAM = "permissionParam";

    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 1021;

    public PermissionParam  permissionParam;
    private Snackbar snackbar;

    /**
     * Passing 0 for both animations closes the screen without a transition.
     */
    private void finishSelf() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        hideSystemNavigationBar();
        setContentView(R.layout.activity_splash);
        Intent intent = getIntent();
        // Without an intent nothing is requested; a touch on the empty screen then closes it.
        if (intent == null) return;

        permissionParam = (PermissionParam) intent.getSerializableExtra(PERMISSION_PARAM);
        KGLog.i("[sdk-log]", "permissionParam: " + permissionParam);
        requestPermissions(permissionParam);
        overridePendingTransition(0 ,0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            try {
                // Any exception while handling the result closes the screen instead of leaving it
                // open.
                onPermissionsResult(permissions, grantResults);
            } catch (Exception ignore) {
                finishSelf();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no snackbar yet, any touch closes the screen; once a snackbar exists, only a finger
        // lift while it is hidden does. The close runs on the UI thread after 200 ms.
        if (snackbar == null || ((!snackbar.isShown() && event.getAction() == MotionEvent.ACTION_UP))) {
            ThreadUtil.runOnUI(this::finishSelf, 200);
        }
        return super.onTouchEvent(event);
    }

    private void onPermissionsResult(String[] permissions, int[] grantResults) {
        // Statuses are updated and reported before any hint is shown, so the caller gets the
        // result without waiting for the snackbar.
        permissionParam.setGrantResult(permissions, grantResults);
        PermissionUtil.callbackPermissions(permissionParam.getPermissionParamType());

        // True when at least one type is still at status 2 after the update.
        boolean needsRequest = false;
        for (Map.Entry<PermissionType, Integer> entry : permissionParam.getPermissionParamType().entrySet()) {
            if (entry.getValue() == 2) {
                needsRequest = true;
                break;
            }
        }

        if (needsRequest) {
            boolean isForbid = false;
            // Any single permission for which Android would show a rationale selects the forbid
            // hint; otherwise the content hint with its settings action is used.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    isForbid = true;
                }
            }

            if (isForbid) {
                if (!TextUtils.isEmpty(permissionParam.getForbidHint())) {
                    // setDuration(2500) replaces LENGTH_LONG, and the dismiss callback below ends
                    // the activity.
                    snackbar = Snackbar.make(getWindow().getDecorView(), permissionParam.getForbidHint(), Snackbar.LENGTH_LONG).setDuration(2500);
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            finishSelf();
                        }
                    });
                    snackbar.show();
                } else finishSelf();
            } else {
                if (!TextUtils.isEmpty(permissionParam.getContentHint())) {
                    // The action button opens this app's system settings page.
                    snackbar = Snackbar.make(getWindow().getDecorView(), permissionParam.getContentHint(), Snackbar.LENGTH_LONG).setAction(permissionParam.getGoHint(), this::gotoAppDetailSettingIntent).setDuration(2500);
                    snackbar.addCallback(new Snackbar.Callback() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {
                            super.onDismissed(snackbar, event);
                            finishSelf();
                        }
                    });
                    snackbar.show();
                } else finishSelf();
            }
        } else finishSelf();
    }

    private void requestPermissions(PermissionParam permissionParam) {
        // Below API 34, a request for notification alone that is still disabled, has the guide
        // flag and a content hint shows the settings snackbar instead of the system dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && permissionParam != null && permissionParam.showPushPermissionGuide()
                && permissionParam.onlyContainsPermission(PermissionType.PERMISSION_NOTIFICATION)
                && !PermissionUtil.isNotificationEnable(this)
                && !TextUtils.isEmpty(permissionParam.getContentHint())) {

            // 需要弹自定义主动显示通知权限弹框，不需要请求权限请求
            snackbar = Snackbar.make(getWindow().getDecorView(), permissionParam.getContentHint(), Snackbar.LENGTH_LONG)
                    .setAction(permissionParam.getGoHint(), this::gotoAppDetailSettingIntent)
                    .setDuration(2500);
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    finishSelf();
                }
            });
            snackbar.show();
        } else {
            try {
                // The permissions come from the flattened Android names of every requested type.
                ActivityCompat.requestPermissions(this, permissionParam.getAndroidPermissions(), REQUEST_CODE);
            } catch (Exception ignore) {
                // On failure the statuses are reported unchanged so the caller still receives a
                // result.
                finishSelf();
                KGLog.e("[sdk-log]", "PermissionSplashActivity request err : ", ignore);
                PermissionUtil.callbackPermissions(permissionParam.getPermissionParamType());
            }
        }
    }

    /**
     * Opens the system details page for this package in a new task; a failure is only logged.
     */
    public void gotoAppDetailSettingIntent(View v) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } catch (Throwable throwable) {
            Log.w("[sdk-log-tools]", "[PermissionSplashActivity] gotoAppDetailSettingIntent error", throwable);
        }
    }

    // 隐藏虚拟按键，并且全屏
    private void hideSystemNavigationBar() {
        // API 12 to 18 only hide the navigation bar; 19 and above also go full screen with sticky
        // immersive mode.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // From API 28 the window may draw into display cutouts on the short edges.
        if(Build.VERSION.SDK_INT >= 28) {
            // 全面屏手机安全区域的处理
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }
}
