/*
 * Single-method callback delivering one value of type T.
 */
package com.milavia.sdk.base.interfaces;

public interface ICommonCallback<T> {
    void callback(T t);
}
