/*
 * Subtype of FunDevTimeException, so it stays unchecked and can be caught either by its own type
 * or through its parent.
 */
package com.milavia.sdk.base.exceptions;

/**
 * @description 非法调用接口异常
 */
public class FunIllegalCallApiException extends FunDevTimeException{
    public FunIllegalCallApiException(String message) {
        super(message);
    }

    public FunIllegalCallApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public FunIllegalCallApiException(Throwable cause) {
        super(cause);
    }
}
