/*
 * Builds a login form for an account already known through FPLoginInfo, where the secret field
 * depends on defaultBindType. For 114 it adds a password field; for any other type it adds the
 * code row and uses codeInput. secretInput holds whichever field was chosen, so the login button
 * sends the same way in both cases. The switch links come from the account's bindInfo list.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Logs in as a known account (fp_uid) with its bind type loginInfo.defaultBindType: a code sent to
 * the bound phone or email (shown masked), or the password (114). Links switch among the
 * account's other bindings.
 */
public class SessionLoginView extends CodeFormView {
    private final int bindType;
    private final EditText secretInput;
    private OnPwdLoginListener listener;

    public SessionLoginView(Context context, int fromType, FPLoginInfo loginInfo) {
        this(context, "title_session", loginInfo);
    }

    /**
     * Package-private so that a subclass can give its own title key while sharing the layout.
     */
    SessionLoginView(Context context, String titleName, FPLoginInfo loginInfo) {
        // The title string is formatted with the display name of the default bind type.
        super(context, FunStrUtil.format(str(titleName), typeName(loginInfo.defaultBindType)), false);
        bindType = loginInfo.defaultBindType;
        // The same display name is shown and is also sent with onGetCode, so the listener gets the
        // masked value rather than a typed one.
        String account = loginInfo.displayName(bindType);
        if (bindType == 114) {
            addText(account);
            secretInput = addInput(str("hint_password"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            addText(account);
            addCodeRow(() -> {
                if (listener != null) listener.onGetCode(bindType, account);
            });
            // secretInput is final, so each branch must assign it. Here it points to the code
            // field inherited from CodeFormView.
            secretInput = codeInput;
        }
        addButton(str("login"), () -> {
            if (listener != null) listener.onNext(bindType, secretInput.getText().toString().trim());
        });
        List<Integer> types = new ArrayList<>();
        // One type per binding in list order, duplicates kept. The current bindType is passed
        // alongside them.
        for (FPUser.BindInfo info : loginInfo.bindInfo) {
            types.add(info.bindType);
        }
        addLoginTypes(types, bindType, type -> {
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
        void onGetCode(int type, String phoneNumFormatStr);

        void onNext(int type, String str);

        void toLogin(int loginType);

        void onToolbarClosed();
    }
}
