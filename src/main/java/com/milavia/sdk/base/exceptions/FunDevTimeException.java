/*
 * Unchecked exception carrying a message, a cause or both; as a RuntimeException it needs no
 * throws clause.
 */
package com.milavia.sdk.base.exceptions;

/**
 * @description 开发阶段异常
 */
public class FunDevTimeException extends RuntimeException{
    public FunDevTimeException(String message) {
        super(message);
    }

    public FunDevTimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public FunDevTimeException(Throwable cause) {
        super(cause);
    }
}
