/*
 * Builds the password login window: account and password inputs, the login button and the other
 * login types, with actions sent to the listener from setOnPwdLoginListener.
 */
package com.obterex.sdk.account.login.view;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.listener.OnPwdListener;

import java.util.ArrayList;

/**
 * loginEx's password window: account, password and "Log in"; the other login types below.
 */
public class PwdLoginWindow extends LoginWindow<PwdLoginWindow> {
    private OnPwdListener listener;

    public PwdLoginWindow(Activity activity, ArrayList<Constant.LoginType> loginTypes) {
        super(activity, "PwdLoginWindow", FunResUtil.getString("fp_account_ui__title_pwd"));
        EditText account = addInput(InputType.TYPE_CLASS_TEXT, FunResUtil.getString("fp_account_ui__hint_account"));
        EditText password = addInput(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                FunResUtil.getString("fp_account_ui__hint_password"));
        addButton(FunResUtil.getString("fp_account_ui__login"), () -> {
            stopButtonAnimation();
            // The account is trimmed but the password is passed as typed, so leading or trailing
            // spaces stay part of it.
            if (listener != null) listener.onPwdLogin(account.getText().toString().trim(), password.getText().toString());
        });
        addThirds(loginTypes, type -> {
            if (listener != null) listener.onThirdLogin(type);
        });
    }

    public void setOnPwdLoginListener(OnPwdListener listener) {
        this.listener = listener;
    }
}
