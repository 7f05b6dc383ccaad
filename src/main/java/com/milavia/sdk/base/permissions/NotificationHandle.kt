/*
 * Handles the notification permission by Android version: from Android 13 it defers to
 * PermissionHandle's check and request, earlier it only reports whether notifications are enabled.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.`milavia`.sdk.base.FunSdk

/**
 * 通知权限：Android 13 起为运行时权限，之前只能在系统设置里打开
 */
class NotificationHandle(permission: String) : PermissionHandle(permission) {

    /**
     * Below Android 13 there is nothing to request: enabled notifications count as allowed (1),
     * disabled ones as go-to-settings (-1).
     */
    override fun checkPermission(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.checkPermission()
        }
        return if (NotificationManagerCompat.from(FunSdk.getAppContext()).areNotificationsEnabled()) 1 else -1
    }

    override fun requestPermissions(requestCode: Int, activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.requestPermissions(requestCode, activity)
        }
        // Below Android 13 no dialog is shown and the result equals checkPermission, so a caller
        // gets -1 again while notifications stay off.
        return checkPermission()
    }
}
