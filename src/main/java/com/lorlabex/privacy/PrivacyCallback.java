package com.lorlabex.privacy;

/**
 * Hears the privacy results, a JSON string such as {"code":0,"type":"action","message":"agree privacy"}.
 */
public interface PrivacyCallback {
    void onPrivacyCallback(String result);
}
