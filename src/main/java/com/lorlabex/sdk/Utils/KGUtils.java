package com.lorlabex.sdk.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.lorlabex.privacy.util.ScaleUtil;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.premission.PermissionUtil;
import com.milavia.sdk.base.utils.FunFileUtil;

import java.util.UUID;

/**
 * Helpers behind the core UnityBridge: ids, asset text, the display cutout and notification settings.
 */
public class KGUtils {
    private static final String LOG_TAG = "[sdk-log]";

    public static String createUuid() {
        return UUID.randomUUID().toString();
    }

    public static String md5(String original) {
        return KGTools.md5(original);
    }

    /**
     * The asset's text, "" when it can't be read.
     */
    public static String getAssetsJsonConfig(String fileName) {
        return FunFileUtil.getAssetsFileContent(KGSDK.getInstance().getContext(), fileName);
    }

    private static DisplayCutout getCutout(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return null;
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static boolean isNotchScreen(Activity activity) {
        return getCutout(activity) != null;
    }

    /**
     * The largest safe inset of the current activity's cutout in pixels, 0 without one.
     */
    public static int getNotchWidth(Activity activity) {
        return ScaleUtil.getMaxNotchWidth();
    }

    /**
     * True on a Xiaomi device where the package came with the system image.
     */
    public static boolean isMiuiPreinstallApp(String packageName) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) return false;
        try {
            ApplicationInfo info = KGSDK.getInstance().getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNotificationEnable(Context context) {
        return PermissionUtil.isNotificationEnable(context);
    }

    /**
     * Opens the app's notification settings, or its details page before Android 8.
     */
    public static void goToSetting(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[KGUtils|goToSetting] open settings failed", e);
        }
    }
}
