package com.milavia.sdk.base.interfaces;

/**
 * A callback that carries the key it was registered for.
 */
public interface IKeyCommonCallback<K, V> extends ICommonCallback<V> {
    K getKey();
}
