package com.lorlabex.tools.widget;

/** Told when a window has been closed. */
public interface OnKGViewClosedListener {

    void onClosed(INativeWindow window);
}
