/*
 * Builds a 90-unit-high title bar with a bold centered title and optional close and back image
 * buttons. Both constructors call init, which sets the bar's layout params and adds the children;
 * the four-argument constructor defaults showClose to true. The icons' click handlers read
 * backListener and closedListener only when tapped, so the setters may be called after
 * construction.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;

public class ToolbarView extends RelativeLayout {

    /**
     * Null until setOnBackListener is called; the back icon's click does nothing while it is null.
     */
    private View.OnClickListener backListener;
    private View.OnClickListener closedListener;

    public ToolbarView(Context context, String txt, FunSizeAdapter sizeAdapter, boolean showBack) {
        this(context, txt, sizeAdapter, showBack, true);
    }

    public ToolbarView(Context context, String txt, FunSizeAdapter sizeAdapter, boolean showBack, boolean showClose) {
        super(context);
        init(context, txt, sizeAdapter, showBack, showClose);
    }

    /**
     * Hides the soft keyboard using the given view's window token; the null check covers a context
     * that returns no input method service.
     */
    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void init(Context context, String txt, FunSizeAdapter sizeAdapter, boolean showBack, boolean showClose) {
        // The 90-unit height matches the 90-unit close box and the 90-unit side margins of the
        // title below.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(90)));

        TextView txtView = new TextView(context);
        txtView.setTextColor(Color.parseColor("#FF001111"));
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(30));
        txtView.setGravity(Gravity.CENTER);
        txtView.setTypeface(Typeface.DEFAULT_BOLD);

        LayoutParams txtLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        txtLp.addRule(CENTER_IN_PARENT);
        // 90-unit margins on both sides keep the title clear of the 90 by 90 close box at the end
        // and of the back icon at the start.
        txtLp.setMargins(sizeAdapter.realSize(90), 0, sizeAdapter.realSize(90), 0);
        addView(txtView, txtLp);
        FunTvUtil.autoFitMoreLine(txtView, txt, txtLp.width, txtLp.height);

        if (showClose) {
            ImageView closeImg = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").into(closeImg);
            LayoutParams closedImgLp = new LayoutParams(sizeAdapter.realSize(90), sizeAdapter.realSize(90));
            // A 30-unit padding on every side shrinks the drawn icon to roughly 30 by 30 units
            // inside a 90-unit touch area.
            closeImg.setPadding(sizeAdapter.realSize(30), sizeAdapter.realSize(30), sizeAdapter.realSize(30), sizeAdapter.realSize(30));
            closedImgLp.addRule(CENTER_VERTICAL);
            closedImgLp.addRule(ALIGN_PARENT_END);
            closeImg.setOnClickListener(v -> {
                if (closedListener != null) {
                    closedListener.onClick(v);
                }
                // The keyboard is hidden after the close listener runs, using the close icon's own
                // window token.
                hideKeyBoard(closeImg);
            });
            addView(closeImg, closedImgLp);
        }
        if (showBack) {
            ImageView backImg = new ImageView(context);
            ImgLoader.load("android_asset://fp_res/fp__back.png").autoMirrored().into(backImg);
            LayoutParams backImgLp = new LayoutParams(sizeAdapter.realSize(20), sizeAdapter.realSize(33));
            backImgLp.addRule(CENTER_VERTICAL);
            backImgLp.addRule(ALIGN_START);
            // The back icon is 20 by 33 units with a 33-unit start margin, so it ends 53 units
            // from the start edge, inside the title's 90-unit margin.
            backImgLp.setMarginStart(sizeAdapter.realSize(33));
            backImg.setOnClickListener(v -> {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            });
            addView(backImg, backImgLp);
        }
    }

    public void setOnBackListener(View.OnClickListener listener) {
        this.backListener = listener;
    }

    public void setOnClosedListener(View.OnClickListener listener) {
        this.closedListener = listener;
    }
}
