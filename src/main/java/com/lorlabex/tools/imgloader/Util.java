package com.lorlabex.tools.imgloader;

import android.view.ViewGroup;

final class Util {

    /** True when the layout params give a size: both set, neither left at 0. */
    static boolean isParamsValid(ViewGroup.LayoutParams params) {
        return params != null && params.width != 0 && params.height != 0;
    }
}
