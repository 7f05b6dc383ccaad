package com.milavia.sdk.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.milavia.sdk.base.log.FunLog;

/**
 * The app's own icon and version, read from the package manager.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Null when the icon can't be read.
     */
    public static Drawable getIcon(Context context) {
        try {
            return context.getPackageManager().getApplicationIcon(context.getPackageName());
        } catch (Exception e) {
            FunLog.w("[AppUtils|getIcon] read icon failed", e);
            return null;
        }
    }

    /**
     * The icon drawn into a bitmap; null when there is no icon or it has no size.
     */
    public static Bitmap getIconBitMap(Context context) {
        Drawable icon = getIcon(context);
        if (icon == null) {
            return null;
        }
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        int width = icon.getIntrinsicWidth();
        int height = icon.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * "0.0.0" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        return DeviceUtils.getVersionName();
    }
}
