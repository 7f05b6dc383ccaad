/*
 * Treats a set of manifest permissions as one group when checking, requesting and reading results.
 * checkPermission returns 1 when every permission is granted or none is set, and 0 otherwise.
 * requestPermissions returns -1 when there is nothing to ask or the call throws, and 0 otherwise.
 * onRequestPermissionsResult is true only when every listed permission in the answer was granted.
 * Subclasses such as ApiVersionHandle override these.
 */
package com.`milavia`.sdk.base.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.`milavia`.sdk.base.FunSdk
import com.`milavia`.sdk.base.log.FunLog
import com.`milavia`.sdk.base.utils.thread.ThreadUtil

/**
 * 权限处理基类
 *
 */
open class PermissionHandle(open vararg val permissions: String)  {
    private val requestCode = 100
    /**
     * 获取请求的权限
     */
    open fun geRequestPermission(): Array<out String> {
        return permissions
    }

    /**
     * 发起权限请求
     */
    open fun requestPermissions(requestCode: Int, activity: Activity): Int {
        val permissions = geRequestPermission()
        //未设定权限
        if (permissions.isEmpty()){
            return -1
        }
        return try {
            // From API 23 the system shows the dialog and answers through the activity. Below
            // that, the current package states are read and passed straight to the activity's
            // callback with the same requestCode, so the caller sees the same flow either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(permissions, requestCode)
            } else if (activity is ActivityCompat.OnRequestPermissionsResultCallback) {
                ThreadUtil.runOnUI({
                    val results = IntArray(permissions.size)
                    val packageManager: PackageManager = activity.packageManager
                    val packageName: String = activity.getPackageName()
                    for (i in permissions.indices) {
                        results[i] = packageManager.checkPermission(permissions[i], packageName)
                    }
                    (activity as ActivityCompat.OnRequestPermissionsResultCallback)
                        .onRequestPermissionsResult(requestCode, permissions, results)
                }, true)
            }
            0
        } catch (e: Exception) {
            -1
        }
    }

    /**
     * 权限回调结果
     */
    open fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray): Boolean {
        // An empty answer counts as not granted.
        if (permissions.isEmpty()){
            return false
        }
        for (i in permissions.indices) {
            // Entries outside this group are ignored. For example, group {CAMERA} with [CAMERA
            // denied, X granted] gives false, while [CAMERA granted] gives true.
            if (this.permissions.contains(permissions[i])) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 检查权限
     */
    open fun checkPermission(): Int {
        val permissions = geRequestPermission()
        if (permissions.isEmpty()){
            //未设定权限
            return 1
        }
        for (permission in permissions) {
            try {
                // Checks against FunSdk.getActivity(). Any exception is logged and counts as not
                // granted (0).
                if (ContextCompat.checkSelfPermission(FunSdk.getActivity() as Context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return 0
                }
            }catch (e:Exception){
                FunLog.e("checkPermission err: $permission" ,e)
                return 0
            }
        }
        return 1
    }
}
