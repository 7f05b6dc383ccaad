/*
 * Builds a modal confirmation overlay with cancel and confirm buttons over a translucent backdrop.
 * It is shown through FunViewManager under the group "fp-user-center" and PAGE_ID. showView builds
 * it on the UI thread from the current SDK activity. Cancel only closes the dialog, while confirm
 * calls the listener and then closes it.
 */
package com.obterex.sdk.account.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;

public class FP2ButtonDialog extends FunViewGroup<FP2ButtonDialog> {
    /**
     * May be null, in which case confirm just closes the dialog.
     */
    private onClickListener listener;

    public interface onClickListener {
        void onConfirm();
    }

    public FP2ButtonDialog(Context context, String message, onClickListener listener) {
        super(context);
        if (DensityUtils.isLandscape(context)) {
            // The design canvas is swapped by orientation, and the layout numbers passed to
            // realSize below are expressed against it.
            super.setAxureSize(1332, 750);
        } else {
            super.setAxureSize(750, 1332);
        }
        // Both buttons later close the view by this same group and id, so the three must stay
        // consistent.
        this.setGroupAndViewId("fp-user-center", PAGE_ID);
        this.listener = listener;
        this.setCancelable(true);
        initView(message);
    }

    private static final String PAGE_ID = "fp-dialog2";

    private void initView(String message) {
        // Alpha 0x90 gives a partly see-through black backdrop behind the centered card.
        setBackgroundColor(Color.parseColor("#90000000"));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(realSize(34), realSize(30), realSize(34), realSize(30));
        // The card is 580 units wide, grows to fit its content and is centered in the parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                realSize(580),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(linearLayout, layoutParams);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(realSize(30));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        drawable.setStroke(realSize(2), Color.BLACK);
        linearLayout.setBackground(drawable);
        TextView title = new TextView(getContext());
        title.setText("提示");
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#FF001111"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        linearLayout.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView contentTv = new TextView(getContext());
        contentTv.setPadding(0, realSize(50), 0, 0);
        contentTv.setGravity(Gravity.CENTER);
        contentTv.setText(message);
        contentTv.setTextColor(Color.parseColor("#FF666666"));
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        linearLayout.addView(contentTv);
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                realSize(81)
        );
        // The 34-unit side margins match the card's side padding, and the 50-unit top margin
        // separates the button row from the message.
        params.setMargins(realSize(34), realSize(50), realSize(34), 0);
        linearLayout.addView(
                buttonLayout,
                params
        );

        TextView btn = new TextView(getContext());

        // Both buttons have weight 1 in a horizontal row, so they share the width equally. Their
        // facing 30-unit margins leave a 60-unit gap between them.
        LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, realSize(81));
        buttonLp.weight = 1;
        buttonLp.setMarginEnd(realSize(30));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // The cancel button's look comes from the bundled button image, and its text is white on
        // top of it.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(btn);
        btn.setText("取消");
        btn.setTextColor(Color.parseColor("#FFFFFFFF"));
        btn.setGravity(Gravity.CENTER);

        // Cancel never calls the listener.
        btn.setOnClickListener(v -> {
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
        buttonLayout.addView(
                btn,
                buttonLp
        );

        TextView button = new TextView(getContext());

        LinearLayout.LayoutParams okLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        okLp.weight = 1;
        okLp.setMarginStart(realSize(30));
        button.setGravity(Gravity.CENTER);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setText("确定");
        button.setTextColor(Color.parseColor("#FF999999"));
        GradientDrawable drawableButton = new GradientDrawable();
        drawableButton.setShape(GradientDrawable.RECTANGLE);
        drawableButton.setCornerRadius(realSize(10));
        drawableButton.setColor(Color.parseColor("#FFFFFFFF"));
        drawableButton.setStroke(realSize(2), 0xFFC3C3C3);
        button.setBackground(drawableButton);
        // The listener runs before closeView, so it still sees the dialog open.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
        buttonLayout.addView(button, okLp);

    }

    /**
     * Posting to the UI thread lets callers use this from any thread, and each call builds a new
     * dialog.
     */
    public static void showView(String message, onClickListener listener) {
        ThreadUtil.runOnUI(() -> {
            FunViewManager.showView(
                    new FP2ButtonDialog(FunSdk.getActivity(), message, listener)
            );
        });
    }
}
