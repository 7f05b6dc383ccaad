/*
 * Builds the password login form: an account field, a masked password field and a login button
 * that hands both values to OnPwdLoginListener.onNext, plus links to the other login types.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import java.util.List;

/**
 * Account (phone, email or user name) and password, "Log in", then links to the other login types.
 */
public class PwdLoginView extends FormView {
    private final EditText accountInput;
    private final EditText pwdInput;
    /**
     * May stay null. Each callback checks it, so taps made before setOnPwdLoginListener are
     * dropped.
     */
    private OnPwdLoginListener listener;

    public PwdLoginView(Context context, List<Integer> types) {
        super(context, str("title_pwd"), false);
        accountInput = addInput(str("hint_account"), InputType.TYPE_CLASS_TEXT);
        pwdInput = addInput(str("hint_password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addButton(str("login"), () -> {
            // The account is trimmed but the password is sent as typed, so leading or trailing
            // spaces stay part of it.
            if (listener != null) listener.onNext(accountInput.getText().toString().trim(), pwdInput.getText().toString());
        });
        addLoginTypes(types, 114, type -> {
            if (listener != null) listener.toLogin(type);
        });
    }

    @Override
    protected void onToolbarClosed() {
        if (listener != null) listener.onToolbarClosed();
    }

    public void setOnPwdLoginListener(OnPwdLoginListener listener) {
        this.listener = listener;
    }

    public interface OnPwdLoginListener {
        void onNext(String account, String pwd);

        void onToolbarClosed();

        void toLogin(int loginType);
    }
}
