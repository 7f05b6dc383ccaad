package com.obterex.sdk.notice.interfaces;

/**
 * Receives what a notice request loaded.
 */
public interface LoadCallback<T> {
    void onCallback(T data);
}
