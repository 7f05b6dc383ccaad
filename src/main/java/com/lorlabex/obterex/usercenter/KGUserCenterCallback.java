package com.lorlabex.obterex.usercenter;

/**
 * Receives KGUserCenterHelper's results as JSON strings, one method per flow.
 */
public interface KGUserCenterCallback {
    void onInitResult(String result);

    void onAuthResult(String result);

    void onVerifyResult(String result);

    void onVerifyCurrentAccountResult(String result);

    void onSwitchResult(String result);

    void onBindResult(String result);
}
