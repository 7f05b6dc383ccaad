/*
 * Makes the base permission result depend on the running API level. A request is sent only when
 * the check reports the permission as still pending.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.os.Build

/**
 * 版本处理，用于处理不同Android版本，权限处理逻辑不同问题
 *
 */
class ApiVersionHandle(val permission: String, private val maxApi:Int, private val minApi:Int = Build.VERSION_CODES.M): PermissionHandle(permission) {

    override fun checkPermission(): Int {
        if (Build.VERSION.SDK_INT < minApi) {
            //小于最小版本，默认为权限状态为1，表示允许。
            return 1
        } else if (Build.VERSION.SDK_INT > maxApi) {
            //大于最大版本，权限状态为-1
            return -1
        }
        return super.checkPermission()
    }

    override fun requestPermissions(requestCode: Int, activity: Activity): Int {
        // Only state 0 (in range and not granted) sends a real request. For example, an SDK above
        // maxApi gives -1, so -1 is returned with no dialog.
        if (checkPermission() == 0) {
            return super.requestPermissions(requestCode, activity)
        }
        return -1
    }
}
