package com.lorlabex.tools.callback;

/** A result or a failure. */
public interface Callback<T> extends com.obterex.sdk.tool.callback.Callback<T> {
}
