/*
 * Lists the permission groups that can be requested, each with a numeric code and a
 * PermissionHandle that does the real checking and requesting. The code serves as the Android
 * requestCode and as the Parcel key. The lookup helpers find a type by code, by case-insensitive
 * name or by one of its manifest permissions. Instance methods forward to the handle, passing the
 * code when requesting.
 */
package com.`milavia`.sdk.base.permissions

import android.Manifest
import android.app.Activity
import android.os.Build
import android.text.TextUtils

/**
 * 权限类型
 */
internal enum class FPermissionType(val code: Int, private val adapter: PermissionHandle) {
    //READ_EXTERNAL_STORAGE
    SCREENSHOT(1, ReadStorageHandle(Manifest.permission.READ_EXTERNAL_STORAGE)), //截屏
    /**
     * Codes chain from SCREENSHOT, giving 1 to 7 from SCREENSHOT through CALENDAR in declaration
     * order.
     */
    CAMERA(SCREENSHOT.code + 1, Manifest.permission.CAMERA), // 相机
    PHOTO(CAMERA.code + 1, ReadStorageHandle(Manifest.permission.READ_EXTERNAL_STORAGE)),//相册
    AUDIO(PHOTO.code + 1, Manifest.permission.RECORD_AUDIO), // 麦克风
    NOTIFICATION(AUDIO.code + 1, NotificationHandle(Manifest.permission.POST_NOTIFICATIONS)), // 通知
    FILE(NOTIFICATION.code + 1, ReadStorageHandle(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)),//文件读取和写入
    CALENDAR(FILE.code + 1, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),//日历读取写入
    /**
     * Uses minApi M by default and maxApi Q. It reports 1 below M and -1 above Q, so a request is
     * only made from M to Q.
     */
    IMEI(Int.MAX_VALUE - 1, ApiVersionHandle(Manifest.permission.READ_PHONE_STATE, Build.VERSION_CODES.Q));// READ_PHONE_STATE

    /**
     * Plain permission strings get a base PermissionHandle.
     */
    private constructor(code: Int, vararg permissions: String) : this(code, PermissionHandle(*permissions))

    internal companion object {
        @JvmStatic
        fun getPermissionType(code: Int): FPermissionType? {
            for (fPermissionType in FPermissionType.values()) {
                if (fPermissionType.code == code) {
                    return fPermissionType
                }
            }
            return null
        }

        @JvmStatic
        fun getPermissionType(name: String): FPermissionType? {
            if (!TextUtils.isEmpty(name)) {
                for (fPermissionType in FPermissionType.values()) {
                    //忽略大小写进行匹配
                    if (fPermissionType.name.equals(name, true)) {
                        return fPermissionType
                    }
                }
            }
            return null;
        }

        @JvmStatic
        fun getByPermission(permission:String): FPermissionType? {
            if (!TextUtils.isEmpty(permission)) {
                for (fPermissionType in FPermissionType.values()) {
                    if(fPermissionType.geRequestPermission().contains(permission)){
                        return fPermissionType
                    }
                }
            }
            return null;
        }
    }

    /**
     * 获取请求的权限
     */
    fun geRequestPermission(): Array<out String> {
        return adapter.geRequestPermission()
    }

    /**
     * 发起权限请求
     */
    fun requestPermissions(activity: Activity): Int {
        return adapter.requestPermissions(code, activity)
    }

    /**
     * 权限回调结果
     */
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray): Boolean {
        return adapter.onRequestPermissionsResult(permissions, grantResults)
    }

    /**
     * 检查权限
     */
    fun checkPermission(): Int {
        return adapter.checkPermission()
    }

}
