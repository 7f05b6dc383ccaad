/*
 * Computes one uniform scale factor for the current activity's content view and converts sizes
 * with it.
 */
package com.lorlabex.notice.util;

import android.view.ViewGroup;

import com.lorlabex.tools.KGTools;

public class ScaleHelper {
    private static float scale;

    static {
        // Runs once, on first use of the class; the content view must already be laid out, since
        // zero width or height gives a scale of 0 (e.g. 2668x1500 gives min(2, 2) = 2).
        ViewGroup viewGroup = KGTools.getActivityContentView(KGTools.getActivity());
        float scaleX = viewGroup.getWidth() * 1.0F / 1334;
        float scaleY = viewGroup.getHeight() * 1.0F / 750;
        scale = Math.min(scaleX, scaleY);
    }

    public static float getScale() {
        return scale;
    }

    public static int realSize(float size) {
        return (int) (scale * size);
    }

    public static float realSizeF(float size) {
        return scale * size;
    }
}
