/*
 * Swaps the constructor's permissions for READ_MEDIA_IMAGES on Android 13 and later; older
 * versions keep the given ones.
 */
package com.`milavia`.sdk.base.permissions

import android.Manifest
import android.os.Build

/**
 * 存储读取权限：Android 13 起外部存储权限不再授予，改为申请图片读取权限
 */
class ReadStorageHandle(vararg permissions: String) : PermissionHandle(*permissions) {

    override val permissions: Array<out String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.READ_MEDIA_IMAGES) else permissions
}
