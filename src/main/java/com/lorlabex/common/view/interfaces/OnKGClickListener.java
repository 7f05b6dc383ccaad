package com.lorlabex.common.view.interfaces;

import android.view.View;

import com.lorlabex.tools.widget.INativeWindow;

/** Click on a control of a window; the window comes along so the listener can close it. */
public interface OnKGClickListener<T extends INativeWindow> {

    void onClick(T window, View v);
}
