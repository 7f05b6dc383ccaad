package com.lorlabex.tools.callback;

public interface ICallback<T> {

    void callback(T t);
}
