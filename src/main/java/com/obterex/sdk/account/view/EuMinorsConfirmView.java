/*
 * Shows the EU age question as a FormView card centred on a dimmed page. Both buttons and the
 * toolbar's close go through answer, which first closes this view and then passes true, false or
 * null to the callback from setConfirmCallback. With no callback set, the view just closes.
 */
package com.obterex.sdk.account.view;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.obterex.sdk.account.presenter.FPUserBaseView;
import com.obterex.sdk.account.view.login.FormView;

/**
 * The EU age check the server asks for (code 120001): its tip, then "I am 16 or older" (true) or
 * "I am under 16" (false); closing answers null.
 */
public class EuMinorsConfirmView extends FPUserBaseView<EuMinorsConfirmView> {
    private ICommonCallback<Boolean> confirmCallback;

    public EuMinorsConfirmView(Activity activity, Boolean cancelable, String tip) {
        super(activity);
        setGroupAndViewId("fp-user-center", "EuMinorsConfirmView");
        setCancelable(cancelable);
        setBackgroundColor(0x96000000);
        FormView card = new FormView(activity, str("eu_minors_title"), false) {
            {
                addText(tip);
                addButton(str("eu_minors_adult"), () -> answer(true));
                addButton(str("eu_minors_child"), () -> answer(false));
            }

            @Override
            protected void onToolbarClosed() {
                // Closing answers null, which lets the caller tell a dismissal from either choice.
                answer(null);
            }
        };
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(640), LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(card, lp);
    }

    private static String str(String name) {
        return com.milavia.sdk.base.utils.FunResUtil.getString("fp_account_ui__" + name);
    }

    private void answer(Boolean result) {
        closeCurrentView();
        if (confirmCallback != null) {
            confirmCallback.callback(result);
        }
    }

    public void setConfirmCallback(ICommonCallback<Boolean> callback) {
        this.confirmCallback = callback;
    }
}
