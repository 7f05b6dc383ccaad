/*
 * Builds an email form with a code row and a confirm button, passing the given type to
 * OnViewListener so the listener knows which step is active. For type 2 with bindInfo present, the
 * field is filled with the bound display name and locked. Any other case leaves it editable and
 * empty.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.login.CodeFormView;

/**
 * Binds an email to the account: type 1 a first address, 2 checks the bound one (shown masked,
 * the code goes to it), 3 the new address that replaces it.
 */
public class BindEmailView extends CodeFormView {
    private OnViewListener listener;

    public BindEmailView(Context context, int type, FPUser.BindInfo bindInfo) {
        super(context, str("account_email"), false);
        setMinimumWidth(sizeAdapter.realSize(600));
        EditText emailInput = createInput(str("hint_email"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // A type 2 call with null bindInfo falls through, leaving the field editable and empty.
        if (type == 2 && bindInfo != null) {
            emailInput.setText(bindInfo.displayName);
            emailInput.setEnabled(false);
        }
        addRow(emailInput);
        addCodeRow(() -> {
            // Sends the field's current text, which for type 2 is the display name filled in
            // above.
            if (listener != null) listener.onGetCode(type, emailInput.getText().toString().trim());
        });
        addButton(str("confirm"), () -> {
            // The argument order is code, then email, which differs from onGetCode.
            if (listener != null) listener.onNext(type, codeInput.getText().toString().trim(), emailInput.getText().toString().trim());
        });
    }

    @Override
    protected void onToolbarClosed() {
        if (listener != null) listener.onToolbarClosed();
    }

    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    public interface OnViewListener {
        void onGetCode(int bindingType, String email);

        void onNext(int bindingType, String code, String email);

        void onToolbarClosed();
    }
}
