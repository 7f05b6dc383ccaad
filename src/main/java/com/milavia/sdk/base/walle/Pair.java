/*
 * Immutable holder for two values, used here to return a buffer with its file offset.
 */
package com.milavia.sdk.base.walle;

final class Pair<A, B> {
    private final A first;
    private final B second;

    Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }
}
