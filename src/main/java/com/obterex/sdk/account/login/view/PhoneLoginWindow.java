/*
 * Builds the phone login window on LoginWindow: a row with the calling code and the number, a row
 * with the code field and a send link, then the login button and the other login types. The send
 * link passes the trimmed number and calling code to APIManager.sendCode with the phone login
 * type. Code 0 gives a success toast, and 110011 opens the captcha and clicks the link again when
 * it succeeds. Login and login-type choices go to the listener from setLoginUIListener, and
 * nothing happens while none is set.
 */
package com.obterex.sdk.account.login.view;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.listener.OnPhoneListener;
import com.obterex.sdk.account.login.manager.APIManager;
import com.obterex.sdk.account.login.manager.UIManager;
import com.obterex.sdk.account.utils.FPToast;

import java.util.ArrayList;

/**
 * loginEx's phone window: calling code, number, the code (its link sends it, send_code) and
 * "Log in"; the other login types below.
 */
public class PhoneLoginWindow extends LoginWindow<PhoneLoginWindow> {
    private OnPhoneListener listener;

    public PhoneLoginWindow(Activity activity, ArrayList<Constant.LoginType> loginTypes) {
        super(activity, "PhoneLoginWindow", FunResUtil.getString("fp_account_ui__title_phone"));
        LinearLayout phoneRow = new LinearLayout(activity);
        EditText area = createInput(activity, InputType.TYPE_CLASS_NUMBER, "+");
        // The calling-code field starts with the configured defaultMobileCsc, so the user can
        // leave it as it is.
        area.setText(ConfigManager.getInstance().getConfig().defaultMobileCsc);
        EditText phone = createInput(activity, InputType.TYPE_CLASS_PHONE, FunResUtil.getString("fp_account_ui__hint_phone"));
        // The calling code gets a fixed 130 units; the number takes the remaining width through
        // zero width and weight 1.
        phoneRow.addView(area, new LinearLayout.LayoutParams(realSize(130), LayoutParams.MATCH_PARENT));
        phoneRow.addView(phone, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addRow(phoneRow);
        LinearLayout codeRow = new LinearLayout(activity);
        EditText code = createInput(activity, InputType.TYPE_CLASS_NUMBER, FunResUtil.getString("fp_account_ui__hint_code"));
        TextView send = new TextView(activity);
        send.setText(FunResUtil.getString("fp_account_ui__get_code"));
        send.setTextColor(android.graphics.Color.parseColor(Constant.color.COLOR_CLICK_TEXT));
        send.setGravity(android.view.Gravity.CENTER);
        // Both fields are read when the link is clicked, so edits made after the window opened are
        // sent.
        send.setOnClickListener(v -> APIManager.getInstance().sendCode(Constant.LoginType.KEY_LOGIN_TYPE_PHONE.code,
                phone.getText().toString().trim(), area.getText().toString().trim(), 1, result -> {
                    if (result.code == 0) {
                        FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                    } else if (result.code == 110011) {
                        // the captcha first, then the same request again
                        UIManager.getInstance().showEmptySmCaptchaView(send::performClick);
                    } else {
                        // Any other code shows the server's message as an error toast; an empty
                        // message shows nothing.
                        FPToast.show(result.msg, false);
                    }
                }));
        codeRow.addView(code, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        codeRow.addView(send, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addRow(codeRow);
        addButton(FunResUtil.getString("fp_account_ui__login"), () -> {
            stopButtonAnimation();
            if (listener != null) {
                // The arguments are phone, calling code, then code, matching OnPhoneListener; all
                // three are trimmed.
                listener.onPhoneVerificationCodeLogin(phone.getText().toString().trim(), area.getText().toString().trim(), code.getText().toString().trim());
            }
        });
        addThirds(loginTypes, type -> {
            if (listener != null) listener.onThirdLogin(type);
        });
    }

    public void setLoginUIListener(OnPhoneListener listener) {
        this.listener = listener;
    }
}
