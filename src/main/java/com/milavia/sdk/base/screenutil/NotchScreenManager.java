package com.milavia.sdk.base.screenutil;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the display cutouts from the window insets once the view is attached.
 */
public final class NotchScreenManager {

    private static final NotchScreenManager INSTANCE = new NotchScreenManager();

    public static NotchScreenManager getInstance() {
        return INSTANCE;
    }

    public interface NotchScreenCallback {
        void onResult(NotchScreenInfo info);
    }

    public static class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects = new ArrayList<>();
    }

    public void getNotchInfo(Activity activity, View view, NotchScreenCallback callback) {
        // Insets are known only on an attached view; the activity's decor view stands in for a
        // missing one.
        View target = view != null ? view : activity.getWindow().getDecorView();
        target.post(() -> {
            NotchScreenInfo info = new NotchScreenInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowInsets insets = target.getRootWindowInsets();
                DisplayCutout cutout = insets != null ? insets.getDisplayCutout() : null;
                if (cutout != null) {
                    info.notchRects.addAll(cutout.getBoundingRects());
                }
            }
            info.hasNotch = !info.notchRects.isEmpty();
            callback.onResult(info);
        });
    }
}
