/*
 * Builds a phone form with a calling-code input, the number, a code row and a confirm button,
 * passing the given type to OnViewListener. For type 2 with bindInfo present, only the locked,
 * prefilled number is added to a row. cscInput is still created but never attached, so its text
 * stays empty and both callbacks send "" as the code. Any other case shows both fields side by
 * side.
 */
package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.view.login.CodeFormView;

/**
 * Binds a phone to the account: type 1 a first phone, 2 checks the bound one (shown masked, the
 * code goes to it), 3 the new phone that replaces it.
 */
public class BindPhoneView extends CodeFormView {
    private OnViewListener listener;

    public BindPhoneView(Context context, int type, FPUser.BindInfo bindInfo) {
        super(context, str("account_phone"), false);
        setMinimumWidth(sizeAdapter.realSize(600));
        EditText cscInput = createInput("+", InputType.TYPE_CLASS_NUMBER);
        EditText phoneInput = createInput(str("hint_phone"), InputType.TYPE_CLASS_PHONE);
        if (type == 2 && bindInfo != null) {
            phoneInput.setText(bindInfo.displayName);
            phoneInput.setEnabled(false);
            addRow(phoneInput);
        } else {
            // Filled with the config's default calling code; the user can still edit it.
            cscInput.setText(ConfigManager.getInstance().getConfig().defaultMobileCsc);
            LinearLayout row = new LinearLayout(context);
            // The code field gets a fixed scaled width, and the phone field's weight of 1 gives it
            // the rest of the row.
            row.addView(cscInput, new LayoutParams(sizeAdapter.realSize(120), ViewGroup.LayoutParams.MATCH_PARENT));
            row.addView(phoneInput, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            addRow(row);
        }
        addCodeRow(() -> {
            // The code request reads the code and number as they stand when it is tapped, both
            // trimmed.
            if (listener != null) listener.onGetCode(type, cscInput.getText().toString().trim(), phoneInput.getText().toString().trim());
        });
        addButton(str("confirm"), () -> {
            // Sends the code, phone and code-field values in that order, each trimmed.
            if (listener != null) listener.onNext(type, cscInput.getText().toString().trim(),
                    phoneInput.getText().toString().trim(), codeInput.getText().toString().trim());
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
        void onGetCode(int bindingType, String csc, String phone);

        void onNext(int bindingType, String csc, String phone, String code);

        void onToolbarClosed();
    }
}
