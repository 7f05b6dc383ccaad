/*
 * Receives the password window's actions: a login with account and password, or a switch to
 * another login type.
 */
package com.obterex.sdk.account.login.listener;

import com.obterex.sdk.account.login.base.Constant;

public interface OnPwdListener {
    void onPwdLogin(String account, String password);

    void onThirdLogin(Constant.LoginType type);
}
