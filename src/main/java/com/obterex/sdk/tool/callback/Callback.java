package com.obterex.sdk.tool.callback;

/** A result, or a failure with its code and message. */
public interface Callback<T> {

    void callback(T result);

    void onFail(int code, String msg);
}
