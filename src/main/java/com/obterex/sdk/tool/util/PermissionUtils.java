package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.content.Intent;

import com.obterex.sdk.tool.activity.PermissionAcitivity;
import com.obterex.sdk.tool.callback.PermissionCallback;

/**
 * Asks for permissions through PermissionAcitivity, which reports to the callback kept here.
 * One request at a time: a new request replaces the callback of the one before.
 */
public class PermissionUtils {
    private static PermissionCallback permissionCallback;

    public static void checkOrRequestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        permissionCallback = callback;
        Intent intent = new Intent(activity, PermissionAcitivity.class);
        intent.putExtra(PermissionAcitivity.PERMISSIONS, permissions);
        activity.startActivity(intent);
    }

    public static PermissionCallback getPermissionCallback() {
        return permissionCallback;
    }
}
