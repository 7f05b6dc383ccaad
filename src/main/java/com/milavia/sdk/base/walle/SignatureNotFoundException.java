package com.milavia.sdk.base.walle;

/**
 * The file holds no readable APK Signing Block.
 */
public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }
}
