/*
 * Maps the numeric codes used in JSON requests (1 to 5) to lists of Android permission names,
 * built when the enum loads through PermissionUtil.compatiblePermissions. Notification has no
 * names below API 33, so it never reaches the system request there. checkGrantResult turns a
 * system grant result into status 1 or 2.
 */
package com.lorlabex.tools.premission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// SDK内置权限类型
public enum PermissionType {

    PERMISSION_STORAGE(1,
            Manifest.permission.WRITE_EXTERNAL_STORAGE),

    PERMISSION_CAMERA(2,
            Manifest.permission.CAMERA),

    PERMISSION_AUDIO(3,
            Manifest.permission.RECORD_AUDIO),

    PERMISSION_NOTIFICATION(4,
            Manifest.permission.POST_NOTIFICATIONS),

    PERMISSION_CALENDAR(5,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.READ_CALENDAR);

    final int          code;
    final List<String> permissions = new ArrayList<>();

    PermissionType(int c, String... permission) {
        code = c;
        if (permission != null) {

            // POST_NOTIFICATIONS exists only from API 33, so below it the list stays empty.
            if (c == 4 && Build.VERSION.SDK_INT < 33) {
                return;
            }
            permissions.addAll(PermissionUtil.compatiblePermissions(Arrays.asList(permission)));
        }
    }

    /**
     * Linear scan; an unknown code returns null, which callers skip.
     */
    public static PermissionType getPermissionByCode(int code) {
        for (PermissionType permissionType : values()) {
            if (permissionType.code == code) {
                return permissionType;
            }
        }
        return null;
    }

    public List<String> getPermissions() {
        // Returns a fresh empty list below API 33 rather than the stored one.
        if (this == PERMISSION_NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return new ArrayList<>();
        }
        return permissions;
    }

    // 返回 1 表示已授权，2 表示未授权
    public Integer checkGrantResult(String[] perms, int[] results) {
        // Expects results to be at least as long as perms. Storage returns 1 as soon as any of the
        // four storage names is granted. For other types each matching name overwrites the flag,
        // so the last match decides: calendar with WRITE granted then READ denied gives 2. With no
        // match at all the result is 2.
        boolean denied = true;
        for (int i = 0; i < perms.length; i++) {
            String permission = perms[i];
            int grantResult = results[i];
            if (this == PERMISSION_STORAGE && grantResult == PackageManager.PERMISSION_GRANTED) {
                if (Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED.equals(permission)
                        || Manifest.permission.READ_MEDIA_IMAGES.equals(permission)
                        || Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                        || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                    // 任一存储类权限已授权即视为已授权
                    return 1;
                }
            } else if (getPermissions().contains(permission)) {
                denied = grantResult != PackageManager.PERMISSION_GRANTED;
            }
        }

        return denied ? 2 : 1;
    }
}
