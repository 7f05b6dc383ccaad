/*
 * Builds a single-button error notice: a resource-based title, the given message and an
 * acknowledge button that only closes the view. It is shown through FunViewManager under
 * "fp-user-center" and PAGE_ID. The base canvas is fixed at landscape, and sizes are scaled by the
 * class's own FunSizeAdapter, chosen per orientation.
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
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPDialog extends FunViewGroup<FPDialog> {
    /**
     * Assigned in the constructor before initView runs; every size in initView goes through it.
     */
    FunSizeAdapter funSizeAdapter;
    public FPDialog(Context context, String message) {
        super(context);
        // The base group always gets the landscape canvas, whatever the orientation.
        super.setAxureSize(1332, 750);
        this.setGroupAndViewId("fp-user-center", PAGE_ID);
        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }
        this.setCancelable(true);
        initView(message);
    }

    private static final String PAGE_ID = "fp-dialog";

    private void initView(String message) {
        setBackgroundColor(Color.parseColor("#90000000"));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        // The card gets 34 units of side padding and 30 units of top and bottom padding, scaled by
        // the orientation-specific adapter.
        linearLayout.setPadding(funSizeAdapter.realSize(34), funSizeAdapter.realSize(30), funSizeAdapter.realSize(34), funSizeAdapter.realSize(30));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                funSizeAdapter.realSize(580),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(linearLayout, layoutParams);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(funSizeAdapter.realSize(30));
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        drawable.setStroke(funSizeAdapter.realSize(2), Color.BLACK);
        linearLayout.setBackground(drawable);
        TextView title = new TextView(getContext());
        title.setText(FunResUtil.getString("fp_account_ui__dialog_title_error"));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.parseColor("#FF001111"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        linearLayout.addView(title, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView contentTv = new TextView(getContext());
        contentTv.setPadding(0, funSizeAdapter.realSize(50), 0, 0);
        contentTv.setGravity(Gravity.CENTER);
        contentTv.setText(message);
        contentTv.setTextColor(Color.parseColor("#FF666666"));
        contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        linearLayout.addView(contentTv);
        TextView button = new TextView(getContext());
        // The button is a fixed 231 by 81 units and sits 40 units below the message.
        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(
                funSizeAdapter.realSize(231),
                funSizeAdapter.realSize(81)
        );
        buttonLp.topMargin = funSizeAdapter.realSize(40);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // The bundled button image provides the background, with white text drawn over it.
        ImgLoader.load("android_asset://fp_res/fp__button.png").asDrawable().into(button);
        button.setText(FunResUtil.getString("fp_account_ui__dialog_i_know"));
        button.setTextColor(Color.parseColor("#FFFFFFFF"));
        linearLayout.addView(button, buttonLp);
        // Closes by the same group and id that the constructor set, so PAGE_ID must stay unchanged
        // in both places.
        button.setOnClickListener(v -> {
            FunViewManager.closeView("fp-user-center", PAGE_ID);
        });
    }

    /**
     * Each call posts to the UI thread and builds a new dialog on the current SDK activity.
     */
    public static void showView(String message) {
        ThreadUtil.runOnUI(() -> {
            FunViewManager.showView(
                    new FPDialog(FunSdk.getActivity(), message)
            );
        });
    }
}
