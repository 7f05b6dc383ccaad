/*
 * Displays a non-cancelable full-screen loading overlay: a faint dark scrim with a white rounded
 * card holding a spinning image. showView creates a new instance on the UI thread on every call
 * and fades it in. dismissView closes the overlay through FunViewManager by the "fp-user-center"
 * group and PAGE_ID rather than by reference. Because of this, callers such as the bind dialogs
 * can show and dismiss it from any thread without keeping a handle.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.notice.utils.AnimationUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPLoadingView extends FPUserBaseView<FPLoadingView> {

    /**
     * dismissView relies on this id to find the overlay to close.
     */
    private static final String PAGE_ID = "fp_usercenter_loading";

    public FPLoadingView(Context context) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        // Layout direction follows the current language, so the card mirrors in right-to-left
        // locales.
        if (FunLanguageUtils.isLTR()) {
            setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } else {
            setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
        // Not cancelable, so the overlay stays until dismissView is called.
        setCancelable(false);
        initView();
    }

    public static void dismissView() {
        ThreadUtil.runOnUI(() -> FunViewManager.closeView("fp-user-center", PAGE_ID));
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#30000000"));

        LinearLayout loadingBackView = new LinearLayout(getContext());
        loadingBackView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingBackView.setLayoutParams(params);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Corner radius, padding and image size all pass through the size adapter, so they scale
        // with the screen.
        gradientDrawable.setCornerRadius(getSizeAdapter().realSize(20));
        gradientDrawable.setColor(Color.parseColor("#FFFFFFFF"));
        loadingBackView.setBackground(gradientDrawable);
        int paddingSize = (int) getSizeAdapter().realSize(50);
        loadingBackView.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
        addView(loadingBackView);

        ImageView loadingImage = new ImageView(getContext());
        // The rotation is attached to the image view itself, independent of when the asset
        // finishes loading into it.
        loadingImage.startAnimation(AnimationUtils.setRotateAnimation());
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) getSizeAdapter().realSize(80), (int) getSizeAdapter().realSize(80));
        loadingBackView.addView(loadingImage, params1);
        ImgLoader.load("android_asset://fp_res/fp__loading_grey.png")
                .asDrawable().into(loadingImage);
    }

    public static void showView() {
        ThreadUtil.runOnUI(() -> {
            FPLoadingView loadingView = new FPLoadingView(FunSdk.getActivity());
            FunViewManager.showView(loadingView);
            loadingView.startAnimation(AnimationUtils.setAlphaAnimation(0, 1));
        });
    }

}
