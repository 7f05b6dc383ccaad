/*
 * Unity player activity that relays each Android lifecycle callback to the SDK. Most callbacks
 * record this activity as current through KGTools, notify KGActivityLifecycle and then forward the
 * event to the KGSDK singleton. In onCreate the SDK gets the activity before super.onCreate runs,
 * while most other callbacks call super first. Back presses are swallowed while KGWindowManager
 * reports that an SDK window consumes them, and permission results go to KGPermissions.
 */
package com.lorlabex.sdk;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.splashscreen.SplashScreen;

import com.lorlabex.tools.KGActivityLifecycle;
import com.lorlabex.tools.KGPermissions;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.platinmods.PMLauncher;
import com.unity3d.player.UnityPlayerActivity;

public class KGLifecycleUnityPlayerActivity extends UnityPlayerActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PMLauncher.init(this);
        // The AndroidX splash screen must be installed before super.onCreate, so this comes first.
        SplashScreen.installSplashScreen(this);

        KGTools.setCurrentActivity(this);
        // KGSDK.onCreate stores this activity as its context, reads the launching intent's data
        // string for deep links and notifies its callbacks, all before Unity's own onCreate runs.
        KGSDK.getInstance().onCreate(this);
        super.onCreate(savedInstanceState);
        KGActivityLifecycle.instance().onCreated(this, savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Android 9.0
            final WindowManager.LayoutParams attrs = getWindow().getAttributes();
            // From Android 9 the window is kept out of the display cutout area; older versions
            // lack this attribute, hence the version check.
            attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
            getWindow().setAttributes(attrs);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Swallow the back key when an SDK window consumes it
        if(keyCode == KeyEvent.KEYCODE_BACK && KGWindowManager.isConsumeBackPressed()) {
            return true;
        }

        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onStart() {
        KGTools.setCurrentActivity(this);
        super.onStart();
        KGActivityLifecycle.instance().onStarted(this);
        KGSDK.getInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        KGTools.setCurrentActivity(this);
        KGActivityLifecycle.instance().onStopped(this);
        KGSDK.getInstance().onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KGTools.setCurrentActivity(this);
        KGActivityLifecycle.instance().onPaused(this);
        KGSDK.getInstance().onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KGTools.setCurrentActivity(this);
        KGActivityLifecycle.instance().onResumed(this);
        KGSDK.getInstance().onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KGActivityLifecycle.instance().onActivityResult(this, requestCode, resultCode, data);
        KGSDK.getInstance().onActivityResult(requestCode, resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // KGTools is not updated here, but KGSDK.onDestroy still stores this activity as its
        // context.
        KGActivityLifecycle.instance().onDestroyed(this);
        KGSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        KGTools.setCurrentActivity(this);
        // No context is passed: KGSDK.onNewIntent works with the context stored by earlier
        // callbacks and with KGTools.getActivity(), which the line above has just set.
        KGSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        KGActivityLifecycle.instance().onRestarted(this);
        KGSDK.getInstance().onRestart(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only KGPermissions receives the results here; KGSDK.onRequestPermissionResult is not
        // called, so its activity callbacks do not see them.
        KGPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
