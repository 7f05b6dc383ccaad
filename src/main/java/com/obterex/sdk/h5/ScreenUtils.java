/*
 * Measures the SDK's current activity: the scale of its content view against a design size, and
 * the largest display-cutout inset. Both return 0 when no activity is available.
 */
package com.obterex.sdk.h5;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.milavia.sdk.base.FunSdk;

import java.util.Arrays;
import java.util.List;

public class ScreenUtils {
    /**
     * Taking the smaller ratio keeps content fitted to designSize inside the view. Example: a
     * 1920x1080 view with {1280, 720} gives min(1.5, 1.5) = 1.5; a view not yet laid out has size
     * 0 and yields 0.
     */
    public static float calculateScale(int[] designSize){
        if(FunSdk.getActivity() == null){
            return 0;
        }
        ViewGroup contentView = FunSdk.getActivity().findViewById(android.R.id.content);
        float scaleX = (contentView.getWidth() * 1.0f) / designSize[0];
        float scaleY = (contentView.getHeight() * 1.0f) / designSize[1];
        return Math.min(scaleX, scaleY);
    }

    private static int findMaxCutout(List<Integer> cutouts) {
        int max_cutout = 0;
        for (int cutout : cutouts) {
            if (cutout > max_cutout) {
                max_cutout = cutout;
            }
        }
        return max_cutout;
    }

    /**
     * Returns 0 below Android P, before the window has insets, or without a cutout. Example:
     * bottom 0, top 90, right 0, left 0 returns 90.
     */
    public static int getMaxNotchWidth() {
        Activity act = FunSdk.getActivity();
        if(act == null) return 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decorView = act.getWindow().getDecorView();
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets == null) {
                return 0;
            }
            DisplayCutout displayCutout = insets.getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            }
            List<Integer> rects = Arrays.asList(
                    displayCutout.getSafeInsetBottom(),
                    displayCutout.getSafeInsetTop(),
                    displayCutout.getSafeInsetRight(),
                    displayCutout.getSafeInsetLeft()
            );
            return findMaxCutout(rects);
        }
        return 0;
    }
}
