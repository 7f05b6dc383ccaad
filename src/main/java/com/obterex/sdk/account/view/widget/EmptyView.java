/*
 * Creates a vertical, horizontally centered placeholder showing an empty-network image above a
 * grey message string read through FunResUtil. The showEmpty factories build the view and assign
 * its layout params, defaulting to a 384 by 370 MarginLayoutParams scaled through the
 * FunSizeAdapter.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.img_loader.ImgLoader;

public class EmptyView extends LinearLayout implements View.OnClickListener {
    private final FunSizeAdapter sizeAdapter;

    /**
     * sizeAdapter is stored before initView runs because initView scales the image size and the
     * text margin with it.
     */
    public EmptyView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView();
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter) {
        return showEmpty(context, sizeAdapter, new ViewGroup.MarginLayoutParams
                (sizeAdapter.realSize(384), sizeAdapter.realSize(370)));
    }

    public static EmptyView showEmpty(Context context, FunSizeAdapter sizeAdapter, ViewGroup.LayoutParams layoutParams) {
        EmptyView errView = new EmptyView(context, sizeAdapter);
        errView.setLayoutParams(layoutParams);
        return errView;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The image is 384 by 300 units and the message sits 43 units below it, so image plus gap take
     * 343 of the default 370-unit height; the text size of 26 is given in raw pixels and does not
     * go through sizeAdapter.
     */
    protected void initView() {
        Context context = getContext();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView iv = new ImageView(context);
        addView(iv, new LayoutParams(sizeAdapter.realSize(384), sizeAdapter.realSize(300)));
        ImgLoader.load("android_asset://fp_res/fp__network_empty.png").asDrawable().into(iv);
        TextView emptyMessageTv = new TextView(context);
        emptyMessageTv.setText(FunResUtil.getString("fp_account_ui__network_empty"));
        emptyMessageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
        emptyMessageTv.setTextColor(Color.parseColor("#FF999999"));
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.setMargins(0, sizeAdapter.realSize(43), 0, 0);
        addView(emptyMessageTv, tvParams);
    }
}
