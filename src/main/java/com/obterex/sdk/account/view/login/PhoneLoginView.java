/*
 * Builds the phone-and-code login form on CodeFormView and sends its actions to one
 * OnPhoneLoginListener. The constructor adds a row holding a calling-code spinner and a phone
 * input, then the code row, the login button and the login-type links. Each callback reads the
 * fields when it is tapped, so the listener gets what is on screen at that moment. csc() maps the
 * spinner position back into cscList, because the spinner holds only the "+"-prefixed labels.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obterex.sdk.account.bean.FPConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone and code: the country calling code (from the config's list, its default chosen), the number,
 * the code row and "Log in", then links to the other login types.
 */
public class PhoneLoginView extends CodeFormView {
    /**
     * Kept so that a spinner position can be turned back into the bare code, without the "+" the
     * labels carry.
     */
    private final List<FPConfig.CscCountry> cscList;
    private final Spinner cscView;
    private final EditText phoneInput;
    /**
     * May stay null. Every callback checks it, so taps made before setOnPhoneLoginListener do
     * nothing.
     */
    private OnPhoneLoginListener listener;

    public PhoneLoginView(Context context, String defCsc, List<FPConfig.CscCountry> cscList, List<Integer> types) {
        super(context, str("title_phone"), false);
        this.cscList = cscList;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        List<String> names = new ArrayList<>();
        int selected = 0;
        // names and cscList share indices, so spinner position i always stands for cscList.get(i).
        for (int i = 0; i < cscList.size(); i++) {
            FPConfig.CscCountry country = cscList.get(i);
            names.add("+" + country.csc);
            // A match at index 0 leaves selected at 0, so a later match still replaces it. For
            // example, if defCsc matches at 0 and at 3, the result is 3. With no match, or a null
            // defCsc, the first entry is selected.
            if (country.csc.equals(defCsc) && selected == 0) {
                selected = i;
            }
        }
        cscView = new Spinner(context, Spinner.MODE_DROPDOWN);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cscView.setAdapter(adapter);
        cscView.setSelection(selected);
        // The spinner gets a fixed width scaled by sizeAdapter, and the phone input's weight of 1
        // gives it the rest of the row.
        row.addView(cscView, new LayoutParams(sizeAdapter.realSize(230), ViewGroup.LayoutParams.MATCH_PARENT));
        phoneInput = createInput(str("hint_phone"), InputType.TYPE_CLASS_PHONE);
        row.addView(phoneInput, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addRow(row);
        // A code request sends the selected code and the trimmed phone. No code is entered yet at
        // this point.
        addCodeRow(() -> {
            if (listener != null) listener.onNext(csc(), phoneInput.getText().toString().trim());
        });
        addButton(str("login"), () -> {
            if (listener != null) listener.login(csc(), phoneInput.getText().toString().trim(), codeInput.getText().toString().trim());
        });
        addLoginTypes(types, 101, type -> {
            if (listener != null) listener.toLogin(type);
        });
    }

    private String csc() {
        // Returns "" when nothing is selected (position -1, for example with an empty cscList) or
        // when the position is outside the list.
        int position = cscView.getSelectedItemPosition();
        return position < 0 || position >= cscList.size() ? "" : cscList.get(position).csc;
    }

    @Override
    protected void onToolbarClosed() {
        if (listener != null) listener.onToolbarClosed();
    }

    public void setOnPhoneLoginListener(OnPhoneLoginListener listener) {
        this.listener = listener;
    }

    public interface OnPhoneLoginListener {
        void login(String mobileCsc, String account, String verifyCode);

        void onNext(String mobileCsc, String account);

        void onToolbarClosed();

        void toLogin(int loginType);
    }
}
