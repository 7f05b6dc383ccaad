package com.lorlabex.tools.widget;

import android.view.View;

/**
 * A window that KGWindowManager keeps in its stack: grouped and identified, closable, and asked
 * first when the back key is pressed.
 */
public interface INativeWindow {

    String getWindowGroup();

    void setWindowGroup(String group);

    String getWindowIdentifier();

    void setWindowIdentifier(String identifier);

    void setWindowGroupAndId(String group, String identifier);

    boolean isCancelable();

    void setCancelable(boolean cancelable);

    boolean isCanClear();

    void setCanClear(boolean canClear);

    boolean isDetached();

    void setIsAddToWindowManager(boolean add);

    void closeCurrentWindow();

    void setOnCloseCurrentWindow(Runnable r);

    boolean isBackPressedThrough();

    void setBackPressedThrough(boolean through);

    void onBackPressed();

    View getRealView();
}
