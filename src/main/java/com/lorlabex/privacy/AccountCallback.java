package com.lorlabex.privacy;

/**
 * Hears the account delete and restore results, a JSON string {"code":..,"msg":..}.
 */
public interface AccountCallback {
    void onResult(String result);
}
