/*
 * Declares the activity events, from creation to destruction plus results, permissions, new
 * intents, back presses and configuration changes, that KGSDK relays to each registered callback.
 */
package com.lorlabex.sdk;

import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity events that KGSDK relays to each callback registered through setActivityCallback.
 */
public interface IActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onCreate();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onStart();

    void onStop();
}
