/*
 * Shows a network-error screen: an image, a centered grey message and an orange reload label
 * stacked vertically. The static showNetWorkErr factories construct the view, apply layout params
 * (wrap content by default) and store a Runnable; tapping the reload label routes through onClick
 * to that Runnable, which setRun can replace at any time.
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
import com.milavia.sdk.base.utils.FunTvUtil;
import com.obterex.sdk.img_loader.ImgLoader;

public class NetWorkErrView extends LinearLayout implements View.OnClickListener {
    private FunSizeAdapter sizeAdapter;
    /**
     * Reload action run on each reload tap; it may be null, in which case the tap does nothing.
     */
    private Runnable run;

    public NetWorkErrView(Context context, FunSizeAdapter sizeAdapter) {
        super(context);
        this.sizeAdapter = sizeAdapter;
        initView();
    }

    private void initView() {
        Context context = getContext();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        ImageView iv = new ImageView(context);
        addView(iv, new LayoutParams(sizeAdapter.realSize(395), sizeAdapter.realSize(285)));
        ImgLoader.load("android_asset://fp_res/fp__network_err.png").asDrawable().into(iv);
        TextView errMessageTv = new TextView(context);
        errMessageTv.setText(FunResUtil.getString("fp_account_ui__network_err"));
        errMessageTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26);
        errMessageTv.setTextColor(Color.parseColor("#FF999999"));
        errMessageTv.setGravity(Gravity.CENTER);
        LayoutParams errMessageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins are 30 units at each side, 52 above and 50 below, separating the message from
        // the image above and the reload label beneath.
        errMessageParams.setMargins(sizeAdapter.realSize(30), sizeAdapter.realSize(52), sizeAdapter.realSize(30), sizeAdapter.realSize(50));
        addView(errMessageTv, errMessageParams);
        TextView reloadTv = new TextView(context);
        reloadTv.setText(FunResUtil.getString("fp_account_ui__reload"));
        reloadTv.setGravity(Gravity.CENTER);
        reloadTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        reloadTv.setTextColor(Color.parseColor("#FFFE6917"));
        reloadTv.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card_selected"));
        // Only the reload label is wired to this listener, so taps elsewhere in the view do not
        // run the reload action.
        reloadTv.setOnClickListener(this);
        addView(reloadTv, new LayoutParams(sizeAdapter.realSize(200), sizeAdapter.realSize(70)));
        // Called after the label is added, passing its 200-unit width as both size arguments to
        // FunTvUtil.autoFitMoreLine together with the same reload string.
        FunTvUtil.autoFitMoreLine(reloadTv, FunResUtil.getString("fp_account_ui__reload"), sizeAdapter.realSize(200), sizeAdapter.realSize(200));
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, ViewGroup.LayoutParams layoutParams, Runnable run) {
        NetWorkErrView errView = new NetWorkErrView(context, sizeAdapter);
        errView.setLayoutParams(layoutParams);
        errView.run = run;
        return errView;
    }

    public static NetWorkErrView showNetWorkErr(Context context, FunSizeAdapter sizeAdapter, Runnable run) {
        return showNetWorkErr(context, sizeAdapter, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), run);
    }

    public Runnable getRun() {
        return run;
    }

    public void setRun(Runnable run) {
        this.run = run;
    }

    /**
     * Runs the stored action synchronously on the UI thread that delivered the click.
     */
    @Override
    public void onClick(View v) {
        if (run != null) {
            run.run();
        }
    }
}
