/*
 * Receives a verification result: the verified FPUser on success, or an integer code on failure.
 */
package com.obterex.sdk.account.callback;

import com.obterex.sdk.account.bean.FPUser;

public interface FPAccountVerifyCallback {
    void onSuccess(FPUser user);

    void onFail(int code);
}
