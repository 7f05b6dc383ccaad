/*
 * Keeps one lazily created object that turns design-resolution sizes into screen sizes. It picks a
 * 1136x640 or 640x1136 design from the current activity's orientation, has UIUtil compute a scale
 * factor from it, and multiplies values by that factor. A static helper separately reports the
 * largest display-cutout safe inset of the current activity's window.
 */
package com.lorlabex.privacy.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.lorlabex.tools.ICalRealScale;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.util.Arrays;
import java.util.List;

public class ScaleUtil implements ICalRealScale {
    private static ScaleUtil instance;
    private boolean isLastLand;
    private float scale;

    /**
     * The first call builds the instance and computes its scale at once. Later calls reuse the
     * scale from the orientation at that moment until calculateScale or update runs again.
     */
    public static ScaleUtil INSTANCE() {
        if (instance == null) {
            instance = new ScaleUtil();
            instance.calculateScale();
        }
        return instance;
    }


    /**
     * Starts from 0, so an empty list or a list of only negative values gives 0; [0, 80, 0, 0]
     * gives 80.
     */
    private static int findMaxCutout(List<Integer> list) {
        int notchMax = 0;
        for (int i : list) {
            if (i > notchMax) {
                notchMax = i;
            }
        }
        return notchMax;
    }

    /**
     * Reads insets from the decor view on API 28 and up. It returns 0 on older versions, when the
     * view has no root insets yet (for example before it is attached), or when there is no cutout.
     */
    public static int getMaxNotchWidth() {
        Activity parentActivity = KGTools.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = parentActivity.getWindow().getDecorView().getRootWindowInsets();
            if (insets == null) {
                return 0;
            }
            DisplayCutout cutout = insets.getDisplayCutout();
            if (cutout == null) {
                return 0;
            }
            return findMaxCutout(Arrays.asList(
                    Integer.valueOf(cutout.getSafeInsetBottom()),
                    Integer.valueOf(cutout.getSafeInsetTop()),
                    Integer.valueOf(cutout.getSafeInsetRight()),
                    Integer.valueOf(cutout.getSafeInsetLeft())));
        }
        return 0;
    }

    @Override
    public float calculateScale() {
        boolean isLandscape = UIUtil.isHorScreen(KGTools.getActivity());
        if (isLandscape) {
            // Width comes first, so landscape uses 1136 wide by 640 high and portrait swaps the
            // two.
            scale = UIUtil.calculateScale(new int[]{1136, 640});
        } else {
            scale = UIUtil.calculateScale(new int[]{640, 1136});
        }
        isLastLand = isLandscape;
        return scale;
    }

    @Override
    public float currentScale() {
        return scale;
    }

    @Override
    public int realSize(float value) {
        // The cast truncates toward zero: with scale 1.5, value 7 gives 10.5 and then 10.
        return (int) (scale * value);
    }

    @Override
    public float realSizeF(float value) {
        return scale * value;
    }

    /**
     * Replaces the scale with one for the given resolution; the stored orientation flag is left as
     * it was.
     */
    public void update(int[] designRes) {
        scale = UIUtil.calculateScale(designRes);
    }
}
