package com.lorlabex.tools;

import com.milavia.sdk.base.utils.FunResUtil;

/** View helpers. */
public final class VTools {

    /** A view id unique in this process (FunResUtil's generator). */
    public static int getId() {
        return FunResUtil.generateViewId();
    }

    private VTools() {
    }
}
