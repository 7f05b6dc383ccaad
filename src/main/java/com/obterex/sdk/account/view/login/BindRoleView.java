/*
 * Shows the bind-role card: a tip filled with the role's nick name and the user's display name,
 * plus a confirm button. Confirm and toolbar close go to the OnViewListener and do nothing without
 * one.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;

import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.bean.FPUser;

/**
 * Asks to bind the game role (the user's fpRole) to the account just logged in.
 */
public class BindRoleView extends FormView {
    private OnViewListener listener;

    public BindRoleView(Context context, FPUser user) {
        super(context, str("title_bind_role"), false);
        // A user with no fpRole gets an empty name in the tip.
        String role = user.fpRole == null ? "" : user.fpRole.nickName;
        addText(FunStrUtil.format(str("bind_role_tip"), role, user.userDisplayName));
        addButton(str("confirm"), () -> {
            if (listener != null) listener.onConfirm();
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
        void onConfirm();

        void onToolbarClosed();
    }
}
