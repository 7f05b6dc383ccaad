/*
 * Receives the phone window's actions: a code login with the phone number, calling code and code,
 * or a switch to another login type.
 */
package com.obterex.sdk.account.login.listener;

import com.obterex.sdk.account.login.base.Constant;

public interface OnPhoneListener {
    void onPhoneVerificationCodeLogin(String phone, String area, String code);

    void onThirdLogin(Constant.LoginType type);
}
