/*
 * Maps the SDK's permission codes and storage permission names onto what the device can grant,
 * checks whether they are held, and starts a request screen. A request stores its callback in one
 * static field before launching PermissionSplashActivity without an animation. Results come back
 * through callbackPermissions, which forwards them only while a callback is set. Because there is
 * a single static slot, a second request replaces the first one's listener.
 */
package com.lorlabex.tools.premission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.lorlabex.tools.KGPermissions;
import com.lorlabex.tools.KGTools;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Checks and requests the SDK's permission types. A request runs in PermissionSplashActivity,
 * which hands the results back through callbackPermissions to the callback kept here.
 */
public final class PermissionUtil {

    private static PermissionCallback sCallback;

    /** Storage permissions become the media permissions the device and target SDK use (see KGPermissions.getReadPermissions); duplicates drop out. */
    public static Collection<String> compatiblePermissions(List<String> permissions) {
        // LinkedHashSet keeps the input order and drops repeats, so READ and WRITE storage both
        // expanding to the same media permissions add them once.
        Collection<String> result = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                String[] read = KGPermissions.getReadPermissions(KGTools.getAppContext());
                // If the first read permission is still READ_EXTERNAL_STORAGE, the original name
                // falls through and is added unchanged; e.g. [READ, WRITE] then stays [READ,
                // WRITE], otherwise it becomes the media permissions once.
                if (!Manifest.permission.READ_EXTERNAL_STORAGE.equals(read[0])) {
                    result.addAll(Arrays.asList(read));
                    continue;
                }
            }
            result.add(permission);
        }
        return result;
    }

    public static String[] compatiblePermissions(String[] permissions) {
        return compatiblePermissions(Arrays.asList(permissions)).toArray(new String[0]);
    }

    public static boolean isNotificationEnable(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** True when every type of the codes is granted; an unknown code counts as not granted. */
    public static boolean hasPermissions(int[] codes) {
        Context context = KGTools.getAppContext();
        for (int code : codes) {
            PermissionType type = PermissionType.getPermissionByCode(code);
            if (type == null) {
                return false;
            }
            // Notification is not checked as a runtime permission here; it counts as granted when
            // the app's notifications are enabled.
            if (type == PermissionType.PERMISSION_NOTIFICATION) {
                if (!isNotificationEnable(context)) {
                    return false;
                }
                continue;
            }
            for (String permission : type.getPermissions()) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        // An empty codes array gives true.
        return true;
    }

    /** invokeParam: {"permissions":[codes],"alert":{...}} as PermissionParam reads it. */
    public static void requestPermissions(String invokeParam, PermissionCallback callback) {
        requestPermissions(KGTools.getActivity(), new PermissionParam(invokeParam), callback);
    }

    public static void requestPermissions(Activity activity, PermissionParam param, PermissionCallback callback) {
        // Set before launching so callbackPermissions has a target when the splash activity
        // reports back.
        sCallback = callback;
        Intent intent = new Intent(activity, PermissionSplashActivity.class);
        intent.putExtra(PermissionSplashActivity.PERMISSION_PARAM, param);
        activity.startActivity(intent);
        // Zero for both animations makes the splash screen appear without a transition.
        activity.overridePendingTransition(0, 0);
    }

    static void callbackPermissions(Map<PermissionType, Integer> permissions) {
        // With no callback set, the results are dropped.
        if (sCallback != null) {
            sCallback.onPermission(permissions);
        }
    }

    private PermissionUtil() {
    }
}
