/*
 * Checked exception wrapping a message, a cause or both, so callers must declare or handle it.
 */
package com.milavia.sdk.base.exceptions;

/**
 * 通用异常
 */
public final class FunException extends Exception {
    public FunException(String message) {
        super(message);
    }

    public FunException(String message, Throwable cause) {
        super(message, cause);
    }

    public FunException(Throwable cause) {
        super(cause);
    }
}
