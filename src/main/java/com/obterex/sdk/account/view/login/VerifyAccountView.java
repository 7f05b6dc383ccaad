package com.obterex.sdk.account.view.login;

import android.content.Context;

import com.obterex.sdk.account.bean.FPLoginInfo;

/**
 * The session login form titled for checking the account the game already has.
 */
public class VerifyAccountView extends SessionLoginView {

    public VerifyAccountView(Context context, int fromType, FPLoginInfo loginInfo) {
        super(context, "title_verify", loginInfo);
    }
}
