/*
 * Lists earlier logins as rows above a centered "new account" link and reports taps to one
 * OnViewListener. addHistory builds each row with click and delete handlers that capture that
 * row's history, so no index or shared list ties a row to its data. A delete changes only the
 * views; the list passed in is left as it was.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.login.base.Constant;

import java.util.List;

/**
 * The accounts logged in before, newest first: each row shows the account's name, login type and
 * last time; a tap logs in with its session, "Remove" drops it. "Another account" opens a form.
 */
public class QuickLoginView extends FormView {
    private OnViewListener listener;

    public QuickLoginView(Context context, List<LoginHistory> histories) {
        super(context, str("title_history"), false);
        // A null list gives a form with only the new-account link. Rows appear in the list's
        // order.
        if (histories != null) {
            for (LoginHistory history : histories) {
                addHistory(history);
            }
        }
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.addView(createLink(str("new_account"), v -> {
            if (listener != null) listener.onNewAccount();
        }), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addRow(row);
    }

    private void addHistory(LoginHistory history) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(Color.parseColor("#FFF4F4F4"));
        TextView name = new TextView(getContext());
        // The label joins the name, the type's display name and the formatted time with a " · "
        // separator.
        name.setText(history.name + "  ·  " + typeName(history.type) + "  ·  " + history.formatTime());
        name.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(28));
        name.setPadding(sizeAdapter.realSize(20), 0, 0, 0);
        row.addView(name, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // A tap on the row selects this history and passes the whole object, not just its id.
        row.setOnClickListener(v -> {
            if (listener != null) listener.onSelectLogin(history);
        });
        row.addView(createLink(str("delete"), v -> {
            // The row is removed before the listener is checked, so it goes even when no listener
            // is set. Only fpUid is reported.
            removeView(row);
            if (listener != null) listener.deleteAccount(history.fpUid);
        }), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addRow(row);
    }

    @Override
    protected void onToolbarClosed() {
        if (listener != null) listener.onToolbarClosed();
    }

    public void setOnViewListener(OnViewListener listener) {
        this.listener = listener;
    }

    public interface OnViewListener {
        void deleteAccount(long fpUid);

        void onNewAccount();

        void onSelectLogin(LoginHistory history);

        void onToolbarClosed();
    }
}
