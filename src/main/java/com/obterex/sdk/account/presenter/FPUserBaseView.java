/*
 * Base for the account pages. It picks the design size from the current orientation at
 * construction and offers shared helpers: an orientation check, keyboard hiding, and builders for
 * the portrait background with logo, a back icon and a close button. The pages shown here call
 * these builders before adding their own content view, so the images are drawn beneath that
 * content.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public abstract class FPUserBaseView<T extends FunViewGroup<T>> extends FunViewGroup<T> {
    public FPUserBaseView(Context context) {
        super(context);
        if (DensityUtils.isLandscape(context)) {
            // Landscape passes 1332 by 750 and portrait passes the same pair with width and height
            // swapped; the orientation is read once, at construction.
            super.setAxureSize(1332, 750);
        } else {
            super.setAxureSize(750, 1332);
        }
    }


    public boolean isLandscape() {
        return DensityUtils.isLandscape(getContext());
    }

    public void hideKeyBoard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService may return null, and then hiding is skipped; HIDE_NOT_ALWAYS leaves the
        // keyboard up if it was shown with SHOW_FORCED.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    public void createPortraitSloganView() {
        ImageView sloganView = new ImageView(getContext());
        sloganView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sloganView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(sloganView);
        ImgLoader.load("android_asset://fp_res/fp__background_p.png").asDrawable().autoMirrored().into(sloganView);
        ImageView logoView = new ImageView(getContext());
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(262), realSize(66));
        // The logo's top margin is a twelfth of scHeight(); for example, a height of 1332 gives
        // 111.
        lp.topMargin = getSizeAdapter().scHeight() / 12;
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(logoView, lp);
        ImgLoader.load("android_asset://fp_res/fp__logo_white.png").asDrawable().into(logoView);
    }

    /**
     * 仅返回图标，不写 返回
     */
    public void createPortraitBackView() {
        ImageView backView = new ImageView(getContext());

        ImgLoader.load("android_asset://fp_res/fp__back_white.png").autoMirrored().into(backView);
        // A 20 by 33 unit icon, centered vertically in this view and inset 33 units from the start
        // edge.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(20), realSize(33));
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_START);
        lp.setMarginStart(realSize(33));
        backView.setOnClickListener(v -> {
        });
        addView(backView, lp);
    }

    public void createPortraitCloseView() {
        Context context = getContext();
        ImageView closeView = new ImageView(context);
        ImgLoader.load("android_asset://fp_res/fp__close_white.png").into(closeView);
        // A 90-unit square with 30 units of padding on each side leaves a 30-unit icon inside a
        // larger touch area.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realSize(90), realSize(90));
        closeView.setPadding(realSize(30), realSize(30), realSize(30), realSize(30));
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp.addRule(RelativeLayout.ALIGN_PARENT_END);

        closeView.setOnClickListener(v -> {
            // Closes every view in the fp-user-center group, not just the page that holds this
            // button.
            FunViewManager.closeAllView("fp-user-center");
        });
        addView(closeView, lp);
    }
}
