package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A form with a code row: the code field and, at its end, the "Get code" link that turns into the
 * countdown while a sent code is fresh.
 */
public abstract class CodeFormView extends FormView {
    protected EditText codeInput;
    protected TextView timeView;

    protected CodeFormView(Context context, String title, boolean showBack) {
        super(context, title, showBack);
    }

    /**
     * onGetCode runs only while no countdown is shown.
     */
    protected void addCodeRow(Runnable onGetCode) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        codeInput = createInput(str("hint_code"), InputType.TYPE_CLASS_NUMBER);
        row.addView(codeInput, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        timeView = createLink(str("get_code"), v -> {
            if (v.isEnabled()) {
                onGetCode.run();
            }
        });
        row.addView(timeView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addRow(row);
    }

    public void startCountDown() {
        timeView.setEnabled(false);
    }

    public void refreshCountDownText(String text) {
        timeView.setText(text);
    }

    public void stopCountDown() {
        timeView.setEnabled(true);
        timeView.setText(str("send_code_again"));
    }
}
