package com.lorlabex.tools;

import android.view.View;

/** View helpers. */
public final class VTools {

    /** A view id unique in this process. */
    public static int getId() {
        return View.generateViewId();
    }

    private VTools() {
    }
}
