/*
 * Base card for the login forms. The constructor picks a size adapter by orientation, styles the
 * card and adds the toolbar, whose close and back call onToolbarClosed and onBack. Subclasses then
 * add text, inputs, rows, a button and login-type links through the helpers, each appended below
 * the last. Every height, margin and text size is a design size turned into pixels by the adapter.
 * The button field keeps the last button added, and stopButtonAnimation stops it.
 */
package com.obterex.sdk.account.view.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.utils.AccountLangUtil;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.view.widget.ButtonView;
import com.obterex.sdk.account.view.widget.ToolbarView;

import java.util.List;

/**
 * The white card the login forms are built on: a toolbar (title, close, optional back), then the
 * rows each form adds from top to bottom. Sizes are design units of the page (1332x750 landscape,
 * 750x1332 portrait).
 */
public abstract class FormView extends LinearLayout {
    protected final FunSizeAdapter sizeAdapter;
    protected ButtonView button;

    protected FormView(Context context, String title, boolean showBack) {
        super(context);
        // The adapter is chosen once, at construction, so a form keeps its sizes if the
        // orientation changes later.
        sizeAdapter = DensityUtils.isLandscape(context)
                ? FunSizeAdapter.obtain(Constant.pageSize.LANDSCAPE_WIDTH, Constant.pageSize.LANDSCAPE_HEIGH)
                : FunSizeAdapter.obtain(Constant.pageSize.PORTRAIT_WIDTH, Constant.pageSize.PORTRAIT_HEIGH);
        setOrientation(VERTICAL);
        // Clickable so taps on the card are consumed by it and don't reach the page behind.
        setClickable(true);
        int pad = sizeAdapter.realSize(40);
        setPadding(pad, 0, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(sizeAdapter.realSizeF(20));
        setBackground(bg);
        ToolbarView toolbar = new ToolbarView(context, title, sizeAdapter, showBack);
        toolbar.setOnClosedListener(v -> onToolbarClosed());
        // The back listener is always set; onBack does nothing unless a subclass overrides it, as
        // InputCodeView does.
        toolbar.setOnBackListener(v -> onBack());
        addView(toolbar);
    }

    /**
     * Each form decides what its close button does; nothing is closed here.
     */
    protected abstract void onToolbarClosed();

    protected void onBack() {
    }

    protected static String str(String name) {
        // Every resource name gets the fp_account_ui__ prefix, so str("login") reads
        // fp_account_ui__login.
        return FunResUtil.getString("fp_account_ui__" + name);
    }

    /**
     * A login type's name from the account language pack (101 phone, 102 email, 114 password, 11
     * WeChat).
     */
    protected static String typeName(int type) {
        Constant.LoginType loginType = Constant.LoginType.getByCode(type);
        // An unknown code falls back to its number as text, so 999 gives "999".
        return loginType == null ? String.valueOf(type) : AccountLangUtil.Companion.getString(loginType.title);
    }

    protected TextView addText(String text) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(28));
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = sizeAdapter.realSize(16);
        addView(tv, lp);
        return tv;
    }

    protected EditText createInput(String hint, int inputType) {
        EditText input = new EditText(getContext());
        input.setId(FunResUtil.generateViewId());
        input.setSingleLine();
        input.setHint(hint);
        input.setInputType(inputType);
        input.setTextColor(Color.parseColor(Constant.color.COLOR_TITLE));
        input.setHintTextColor(Color.parseColor(Constant.color.COLOR_HINT));
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(28));
        GradientDrawable bg = new GradientDrawable();
        // The stroke is at least 1 px, so the border still shows where realSize(2) rounds to 0.
        bg.setStroke(Math.max(1, sizeAdapter.realSize(2)), Color.parseColor(Constant.color.COLOR_LINE));
        bg.setCornerRadius(sizeAdapter.realSizeF(10));
        input.setBackground(bg);
        input.setPadding(sizeAdapter.realSize(20), 0, sizeAdapter.realSize(20), 0);
        return input;
    }

    protected EditText addInput(String hint, int inputType) {
        EditText input = createInput(hint, inputType);
        addRow(input);
        return input;
    }

    protected void addRow(android.view.View row) {
        // Every row is 80 units tall with 20 above it.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(80));
        lp.topMargin = sizeAdapter.realSize(20);
        addView(row, lp);
    }

    protected TextView createLink(String text, OnClickListener listener) {
        TextView link = new TextView(getContext());
        link.setText(text);
        link.setGravity(Gravity.CENTER);
        link.setTextColor(Color.parseColor(Constant.color.COLOR_CLICK_TEXT));
        link.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(26));
        link.setPadding(sizeAdapter.realSize(16), 0, sizeAdapter.realSize(16), 0);
        link.setOnClickListener(listener);
        return link;
    }

    protected ButtonView addButton(String text, Runnable onClick) {
        // Overwrites any earlier button in the field, so only the newest one is stopped by
        // stopButtonAnimation.
        button = new ButtonView(getContext(), text, sizeAdapter);
        button.setOnButtonClickListener(v -> onClick.run());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(88));
        lp.topMargin = sizeAdapter.realSize(30);
        addView(button, lp);
        return button;
    }

    /**
     * One "Use ..." link for each type in the list other than the current one; WeChat (11) only if
     * listed. 10086 (history) is not a form and has no link.
     */
    protected void addLoginTypes(List<Integer> types, int current, TypeListener listener) {
        LinearLayout row = new LinearLayout(getContext());
        row.setGravity(Gravity.CENTER);
        // A null list still adds an empty row 60 units tall.
        if (types != null) {
            for (int type : types) {
                // For example, types [101, 102, 10086, 114] on the email form (current 102) give
                // links for 101 and 114 only.
                if (type == current || type == 10086) {
                    continue;
                }
                // Each lambda captures its own type, so every link reports the type it was made
                // for.
                row.addView(createLink(FunStrUtil.format(str("use_type"), typeName(type)), v -> listener.toLogin(type)),
                        new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(60));
        lp.topMargin = sizeAdapter.realSize(20);
        addView(row, lp);
    }

    /**
     * A form leaving the screen (its page closed on success) stops the button's endless spinner.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // super runs first, then the spinner is stopped.
        stopButtonAnimation();
    }

    public void stopButtonAnimation() {
        // Null when the form never called addButton.
        if (button != null) {
            button.stop();
        }
    }

    public interface TypeListener {
        void toLogin(int type);
    }
}
