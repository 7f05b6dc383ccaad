/*
 * Chooses which storage or media read permissions to ask for, based on both the device SDK and the
 * app's target SDK. It also requests any permissions the activity does not yet hold and passes
 * permission results on to registered callbacks. Callbacks live in a shared static list that is
 * created on first registration and set back to null when the last one is removed. Results reach
 * those callbacks only when something calls onRequestPermissionsResult. Permission arrays go
 * through PermissionUtil.compatiblePermissions before they are checked or requested.
 */
package com.lorlabex.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lorlabex.tools.premission.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class KGPermissions {

    /**
     * Null until the first registration and again after the last callback is removed. add does not
     * check for duplicates, so a callback registered twice is notified twice.
     */
    private static List<ActivityCompat.OnRequestPermissionsResultCallback> callbacks;

    public static String getReadImagePermissions(@NonNull Context context) {
        // READ_MEDIA_IMAGES is used only when both the device and the app target are at TIRAMISU
        // (33) or above. For example, a device on 34 with the app targeting 31 still gets
        // READ_EXTERNAL_STORAGE, as does a null context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || context == null || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return Manifest.permission.READ_MEDIA_IMAGES;
    }

    public static String[] getReadPermissions(@NonNull Context context) {
        // Checks the newest level first. When both the device and the target are 34+, the
        // partial-access READ_MEDIA_VISUAL_USER_SELECTED is added. At 33 only images and video are
        // returned. Anything lower falls back to the single legacy permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && context != null && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new String[]{ Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context != null && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{ Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO };
        } else {
            return new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE };
        }
    }

    /**
     * Returns true only when a request was actually started. Returns false when everything is
     * granted, or below M, where there are no runtime grants. result is the request code handed
     * back with the permission result.
     */
    public static boolean isNeedRequestPermissions(@NonNull Activity activity, @NonNull String[] permissions, int result) {
        permissions = PermissionUtil.compatiblePermissions(permissions);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isNotPass = false;
            for (String permission : permissions) {
                int state = ActivityCompat.checkSelfPermission(activity, permission);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    isNotPass = true;
                    // Stops at the first missing grant, but the request that follows covers the
                    // whole array, including permissions already granted.
                    break;
                }
            }

            if (isNotPass) {
                ActivityCompat.requestPermissions(activity, permissions, result);
                return true;
            }
        }

        return false;
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
        if (callbacks == null || callbacks.isEmpty()) {
            return;
        }

        try {
            // Iterates over a copy, so a callback that unregisters itself during delivery does not
            // break the loop. The try wraps the whole loop, so a callback that throws stops
            // delivery to the ones after it.
            for (ActivityCompat.OnRequestPermissionsResultCallback callback : new ArrayList<>(callbacks)) {
                String[] callbackPermissions = permissions;
                if (permissions != null) {
                    List<String> list = new ArrayList<>(Arrays.asList(permissions));
                    // Callbacks that look for the legacy name also find it when READ_MEDIA_IMAGES
                    // was requested. results is not extended, so the added name has no matching
                    // entry. For example, names [IMAGES, VIDEO] with results [0, 0] reach the
                    // callback as three names and two results.
                    if (list.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    callbackPermissions = list.toArray(new String[0]);
                }

                callback.onRequestPermissionsResult(requestCode, callbackPermissions, results);
            }
        } catch (Throwable err) {
            KGLog.d(KGTools._TAG, "[KGPermissions | onRequestPermissionsResult] error:" + err.getMessage());
        }
    }

    public static void registerRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        KGLog.d(KGTools._TAG, "[KGPermissions | registerRequestPermissionsResultCallback]");
        if (callbacks == null) {
            callbacks = new ArrayList<>();
        }
        callbacks.add(callback);
    }

    public static void requestPermission(@NonNull Activity activity, @NonNull String permission, int code) {
        try {
            // The string is parsed into a JSONArray by JsonUtil and copied into a String array of
            // the same length. Any failure is only logged and no request is made.
            JSONArray permissionArr = JsonUtil.buildJSONArray(permission);
            String[] permissions = new String[permissionArr.length()];
            JsonUtil.toArray(permissionArr, permissions);
            ActivityCompat.requestPermissions(activity, PermissionUtil.compatiblePermissions(permissions), code);
        } catch (Throwable err) {
            KGLog.d("[sdk-log]", "requestPermission error:", err);
        }
    }

    public static void unregisterRequestPermissionsResultCallback(ActivityCompat.OnRequestPermissionsResultCallback callback) {
        KGLog.d(KGTools._TAG, "[KGPermissions | unregisterRequestPermissionsResultCallback]");
        // Setting the list to null when it empties makes onRequestPermissionsResult take its early
        // return.
        if (callback != null && callbacks != null) {
            callbacks.remove(callback);
            if (callbacks.isEmpty()) {
                callbacks = null;
            }
        }
    }

}
