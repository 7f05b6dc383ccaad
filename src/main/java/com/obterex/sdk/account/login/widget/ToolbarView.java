/*
 * Builds a fixed-height title bar as a RelativeLayout: a centred bold single-line title, an
 * optional close button at the end and an optional back button at the start. Taps on either button
 * go to listeners that can be set at any time after construction, and the close button also
 * dismisses the soft keyboard. All sizes are design units scaled by the given FunSizeAdapter.
 */
package com.obterex.sdk.account.login.widget;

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

    private View.OnClickListener backListener;
    private View.OnClickListener closedListener;

    private void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // HIDE_NOT_ALWAYS keeps a keyboard that was opened with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public ToolbarView(Context context, String title, FunSizeAdapter sizeAdapter, boolean showBack, boolean showClose) {
        super(context);
        // All children are built in init during construction.
        init(context, title, sizeAdapter, showBack, showClose);
    }

    /**
     * Each call adds a fresh title and fresh buttons next to the existing children, so calling it
     * again after construction duplicates them.
     */
    public void init(Context context, String title, FunSizeAdapter sizeAdapter, boolean showBack, boolean showClose) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, sizeAdapter.realSize(120)));
        {
            TextView textView = new TextView(context);
            textView.setSingleLine();
            textView.setTextColor(Color.parseColor("#FF303030"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(32F));
            textView.setGravity(Gravity.CENTER);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The 90-unit side margins equal the close button's 90-unit width, keeping the title
            // clear of it; the 50-unit top margin pushes the text down inside the 120-unit bar.
            layoutParams.setMargins(sizeAdapter.realSize(90), sizeAdapter.realSize(50),
                    sizeAdapter.realSize(90), 0);
            // The title is applied through FunTvUtil.autoFitText rather than setText, passing
            // scaled sizes of 550 and 90.
            FunTvUtil.autoFitText(textView, title, sizeAdapter.realSize(550), sizeAdapter.realSize(90));
            addView(textView, layoutParams);
        }
        if (showClose) {
            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizeAdapter.realSize(90),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImgLoader.load("android_asset://fp_res/fp__toolbar_close.png").size(layoutParams.width,layoutParams.width).into(imageView);
            // 30 units of padding on each side of a 90-unit box leave a 30-unit-wide area for the
            // image.
            imageView.setPadding(sizeAdapter.realSize(30), sizeAdapter.realSize(30),
                    sizeAdapter.realSize(30), sizeAdapter.realSize(30));
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            // The close listener runs before the keyboard is hidden; with no listener set, the
            // keyboard is still hidden.
            imageView.setOnClickListener(v -> {
                if (closedListener != null) {
                    closedListener.onClick(v);
                }
                hideKeyBoard(imageView);
            });
            addView(imageView, layoutParams);
        }

        if (showBack) {
            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(sizeAdapter.realSize(20),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ImgLoader.load("android_asset://fp_res/fp__back.png")
                    .size(layoutParams.width, sizeAdapter.realSize(66 / 2))
                    .autoMirrored()
                    .into(imageView);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_START);
            layoutParams.setMarginStart(sizeAdapter.realSize(33));
            // With no back listener set, taps on the back button are ignored.
            imageView.setOnClickListener(v -> {
                if (backListener != null) {
                    backListener.onClick(v);
                }
            });
            addView(imageView, layoutParams);
        }
    }

    public void setOnBackListener(OnClickListener backListener) {
        this.backListener = backListener;
    }


    public void setOnClosedListener(OnClickListener closedListener) {
        this.closedListener = closedListener;
    }
}
