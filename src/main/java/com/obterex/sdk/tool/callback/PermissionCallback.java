package com.obterex.sdk.tool.callback;

/** The outcome of a permission request: 0 all granted, 1 rejected, 2 parameter error. */
public interface PermissionCallback {

    void onResult(int code, String msg);
}
