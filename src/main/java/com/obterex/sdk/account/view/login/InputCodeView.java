package com.obterex.sdk.account.view.login;

import android.content.Context;

import com.milavia.sdk.base.utils.FunStrUtil;

/**
 * The code entry of the landscape pages: where the code went, the code row (its link resends) and
 * "Log in"; back returns to the form.
 */
public class InputCodeView extends CodeFormView {
    private OnViewListener listener;

    public InputCodeView(Context context, int type, String content) {
        super(context, str("title_input_code"), true);
        addText(FunStrUtil.format(str("code_sent_to"), content));
        addCodeRow(() -> {
            if (listener != null) listener.onTimeViewClick();
        });
        addButton(str("login"), () -> {
            if (listener != null) listener.onNext(codeInput.getText().toString().trim());
        });
    }

    @Override
    protected void onToolbarClosed() {
        if (listener != null) listener.onToolbarClosed();
    }

    @Override
    protected void onBack() {
        if (listener != null) listener.onBack();
    }

    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    public interface OnViewListener {
        void onNext(String code);

        void onTimeViewClick();

        void onBack();

        void onToolbarClosed();
    }
}
