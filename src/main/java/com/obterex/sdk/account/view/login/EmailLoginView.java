/*
 * Builds the email login form on CodeFormView: the email field, a code row whose link reports the
 * trimmed email through onNext, a login button that passes email and code, and links to the other
 * login types. Email (102) is left out of the links as the current type. Every action goes to the
 * OnEmailLoginListener and is ignored while none is set.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import java.util.List;

/**
 * Email and code: the address, the code row and "Log in", then links to the other login types.
 */
public class EmailLoginView extends CodeFormView {
    private final EditText emailInput;
    private OnEmailLoginListener listener;

    public EmailLoginView(Context context, List<Integer> types) {
        super(context, str("title_email"), false);
        emailInput = addInput(str("hint_email"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        addCodeRow(() -> {
            if (listener != null) listener.onNext(emailInput.getText().toString().trim());
        });
        addButton(str("login"), () -> {
            // codeInput is the field that addCodeRow created above.
            if (listener != null) listener.login(emailInput.getText().toString().trim(), codeInput.getText().toString().trim());
        });
        addLoginTypes(types, 102, type -> {
            if (listener != null) listener.toLogin(type);
        });
    }

    @Override
    protected void onToolbarClosed() {
        if (listener != null) listener.onToolbarClosed();
    }

    public void setOnEmailLoginListener(OnEmailLoginListener listener) {
        this.listener = listener;
    }

    public interface OnEmailLoginListener {
        void login(String mailSafe, String verifyCode);

        void onNext(String emailAccount);

        void onToolbarClosed();

        void toLogin(int loginType);
    }
}
