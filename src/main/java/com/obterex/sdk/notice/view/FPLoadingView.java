/*
 * Shows a dimmed overlay with a spinning loading image and a loading.. label, registered with
 * FunViewManager under group cms and a fixed page id. The static showView and dismissView calls go
 * through ThreadUtil.runOnUI, so FPH5View can call them from its web view callbacks and delayed
 * tasks. A tap anywhere on the overlay closes every view in the cms group.
 */
package com.obterex.sdk.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.notice.utils.AnimationUtils;

public class FPLoadingView extends FunViewGroup<FPLoadingView> {

    private static final String PAGE_ID = "fp_usercenter_loading";

    public static void dismissView() {
        // Closing by group and page id targets whichever view is registered with them, not a
        // particular instance.
        ThreadUtil.runOnUI(() -> FunViewManager.closeView("cms", PAGE_ID));
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            // Each call builds a fresh overlay on FunSdk.getActivity() and fades it in over 400
            // ms.
            FPLoadingView v = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(v);
            v.startAnimation(AnimationUtils.setAlphaAnimation(0.0f, 1.0f));
        });
    }

    public FPLoadingView(Context context) {
        super(context);
        super.setAxureSize(1332, 750);
        setGroupAndViewId("cms", PAGE_ID);
        setCancelable(true);
        initView();
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#30000000"));
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        llParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll.setLayoutParams(llParams);
        // 17 is Gravity.CENTER, the union of CENTER_HORIZONTAL and CENTER_VERTICAL.
        ll.setGravity(17);
        addView(ll);

        ImageView iv = new ImageView(getContext());
        ImgLoader.load("android_asset://fp_cms/fp__cms_loading.png").asDrawable().into(iv);
        Animation animation = AnimationUtils.setRotateAnimation();
        // The spin repeats without end, so it lasts as long as the overlay is shown.
        iv.startAnimation(animation);
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(80f), getSizeAdapter().realSize(80f));
        TextView tv = new TextView(getContext());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tv.setText("loading..");
        tv.setGravity(17);
        tv.setPadding(0, getSizeAdapter().realSize(20f), 0, 0);
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(200f), RelativeLayout.LayoutParams.WRAP_CONTENT);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ll.addView(iv, imgParams);
        ll.addView(tv, tvParams);

        // A tap closes all cms views, not only this one.
        setOnClickListener(v -> FunViewManager.closeAllView("cms"));

    }
}
