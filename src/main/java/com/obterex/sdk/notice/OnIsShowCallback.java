package com.obterex.sdk.notice;

/**
 * The answer to a notice status query: whether it shows, or whether it is new.
 */
public interface OnIsShowCallback {
    void callback(boolean isShow);
}
