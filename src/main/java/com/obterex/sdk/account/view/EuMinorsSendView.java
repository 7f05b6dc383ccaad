/*
 * Shows a card with one email field and a confirm button; confirm sends type, content, the trimmed
 * email and csc to FPAccountAPI.sendEuMinorsParent. When a result arrives the button's animation
 * stops. Code 0 passes true to the callback from setConfirmCallback, and any other code shows the
 * server's message as an error toast while the view stays open. Closing through the toolbar only
 * closes the view and never calls the callback.
 */
package com.obterex.sdk.account.view;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.interfaces.ICommonCallback;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.presenter.FPUserBaseView;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.FormView;

/**
 * For a user under 16: the parent's email, to which the server sends the consent
 * (send_code_to_parent); once sent the callback gets true.
 */
public class EuMinorsSendView extends FPUserBaseView<EuMinorsSendView> {
    private ICommonCallback<Boolean> confirmCallback;

    public EuMinorsSendView(Activity activity, Boolean cancelable, int type, String content, String csc) {
        super(activity);
        setGroupAndViewId("fp-user-center", "EuMinorsSendView");
        setCancelable(cancelable);
        setBackgroundColor(0x96000000);
        FormView card = new FormView(activity, str("eu_minors_parent"), false) {
            {
                EditText email = addInput(str("hint_email"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                // type, content and csc are fixed when the view is built; only the email is read
                // at click time.
                addButton(str("confirm"), () -> FPAccountAPI.sendEuMinorsParent(type, content, email.getText().toString().trim(), csc, result -> {
                    stopButtonAnimation();
                    if (result.code == 0) {
                        if (confirmCallback != null) {
                            confirmCallback.callback(true);
                        }
                    } else {
                        FPToast.show(result.msg, false);
                    }
                }));
            }

            @Override
            protected void onToolbarClosed() {
                closeCurrentView();
            }
        };
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(640), LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(card, lp);
    }

    private static String str(String name) {
        return com.milavia.sdk.base.utils.FunResUtil.getString("fp_account_ui__" + name);
    }

    public void setConfirmCallback(ICommonCallback<Boolean> callback) {
        this.confirmCallback = callback;
    }
}
