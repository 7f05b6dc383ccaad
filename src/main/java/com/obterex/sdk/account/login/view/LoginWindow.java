/*
 * Shared builder for the login windows. The constructor makes the card and its toolbar, whose
 * close button calls closeCurrentView, and adds the card to this view. Subclasses then append
 * rows, a button and the login-type icons through the helpers, each placed below the last. The
 * button field holds the last button added, so stopButtonAnimation reaches only that one.
 */
package com.obterex.sdk.account.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.login.base.BaseView;
import com.obterex.sdk.account.login.base.ButtonView;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.widget.ThirdView;
import com.obterex.sdk.account.login.widget.ToolbarView;

import java.util.List;

/**
 * A loginEx window: a white card in the middle of a dimmed page (toolbar, the rows each window
 * adds, its button) and under it the icons of the other login types.
 */
abstract class LoginWindow<T extends FunViewGroup<T>> extends BaseView<T> {
    protected final LinearLayout card;
    protected ButtonView button;

    LoginWindow(Context context, String viewId, String title) {
        super(context);
        setGroupAndViewId("fp-user-center", viewId);
        setCancelable(true);
        setBackgroundColor(Color.parseColor(Constant.color.COLOR_TRANSLUCENT));
        card = new LinearLayout(context);
        card.setId(FunResUtil.generateViewId());
        card.setOrientation(LinearLayout.VERTICAL);
        // Clickable so taps on the card are consumed by it and don't fall through to the dimmed
        // page behind.
        card.setClickable(true);
        int pad = realSize(40);
        // No top padding, so the toolbar sits flush with the card's top edge.
        card.setPadding(pad, 0, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(Constant.color.COLOR_WHITE));
        bg.setCornerRadius(realSizeF(20));
        card.setBackground(bg);
        ToolbarView toolbar = new ToolbarView(context, title, getSizeAdapter(), false, true);
        toolbar.setOnClosedListener(v -> closeCurrentView());
        card.addView(toolbar);
        LayoutParams lp = new LayoutParams(realSize(640), ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_HORIZONTAL);
        lp.topMargin = realSize(80);
        addView(card, lp);
    }

    protected void addRow(android.view.View row) {
        // Every row is 80 units tall with 20 above it, the same as FormView.addRow.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(80));
        lp.topMargin = realSize(20);
        card.addView(row, lp);
    }

    protected EditText addInput(int type, String hint) {
        EditText input = createInput(getContext(), type, hint);
        addRow(input);
        return input;
    }

    protected void addButton(String title, Runnable onClick) {
        // Overwrites any earlier button in the field; a second call adds a second button, but only
        // the newest one is stopped by stopButtonAnimation.
        button = new ButtonView(getContext(), title, getSizeAdapter());
        button.setOnButtonClickListener(v -> onClick.run());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(88));
        lp.topMargin = realSize(30);
        card.addView(button, lp);
    }

    protected void addThirds(List<Constant.LoginType> loginTypes, ThirdView.OnThirViewListener listener) {
        ThirdView thirdView = new ThirdView();
        // Gives the ThirdView this window and the card's id, which the constructor generated with
        // FunResUtil.generateViewId.
        thirdView.createView(getContext(), this, card.getId());
        thirdView.addThirds(loginTypes, Gravity.CENTER);
        thirdView.setOnThirViewListener(listener);
    }

    public void stopButtonAnimation() {
        // Null when the subclass never called addButton.
        if (button != null) {
            button.stop();
        }
    }
}
