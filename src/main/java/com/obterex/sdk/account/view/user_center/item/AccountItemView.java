/*
 * Builds one account row in code as a horizontal card: icon, bold title, a stretching gap, grey
 * subtitle and an arrow, all sized through a FunSizeAdapter chosen by screen orientation. The
 * constructor lays out the views once, and setData fills them on each bind and may be called
 * repeatedly.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.img_loader.ImgLoader;

public class AccountItemView extends LinearLayout {

    private TextView tvTitle;
    private ImageView ivIcon;
    private TextView tvSubtitle;
    private ImageView ivArrow;
    private final FunSizeAdapter funSizeAdapter;

    public AccountItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The two FunSizeAdapter dimensions are swapped by orientation so the larger one follows
        // the long side of the screen; every realSize value below goes through it.
        boolean isLandscape = DensityUtils.isLandscape(context);
        if (isLandscape) {
            this.funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            this.funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }

        // -1 is MATCH_PARENT, so the card spans its parent's width at a scaled height of 121.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(-1, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);
        initView();
    }

    private void initView() {
        Context context = getContext();
        ivIcon = new ImageView(context);
        LayoutParams params = new LinearLayout.LayoutParams(realSize(35), realSize(36));
        params.setMarginStart(realSize(40));
        addView(ivIcon, params);

        tvTitle = new TextView(context);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        params = new LinearLayout.LayoutParams(-2, -2);
        params.setMarginStart(realSize(16));
        addView(tvTitle, params);

        // A zero-width view with weight 1 takes all leftover width, which pushes the subtitle and
        // arrow to the row's end.
        View view = new View(context);
        params = new LayoutParams(0, 1);
        params.weight = 1;
        addView(view, params);

        tvSubtitle = new TextView(context);
        tvSubtitle.setTextColor(Color.parseColor("#999999"));
        tvSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSize(24));
        // Keeps the subtitle laid out left to right even under a right-to-left locale.
        tvSubtitle.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        params = new LayoutParams(-2, -2);
        addView(tvSubtitle, params);

        ivArrow = new ImageView(context);
        params = new LayoutParams(realSize(11), realSize(17));
        params.setMarginStart(realSize(10));
        params.setMarginEnd(realSize(41));
        addView(ivArrow, params);
        ImgLoader.load("android_asset://fp_res/fp__arrow.png").asDrawable().autoMirrored().into(ivArrow);
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    /**
     * Converts a size through the adapter into pixels, which is why the text sizes here use
     * COMPLEX_UNIT_PX.
     */
    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }

    public void setData(AccountData accountData, boolean isShowArrow) {
        tvTitle.setText(accountData.title);
        ImgLoader.load(accountData.icon).asDrawable().into(ivIcon);
        tvSubtitle.setText(accountData.subtitle);
        // INVISIBLE rather than GONE keeps the arrow's space, so subtitles line up whether or not
        // the arrow shows.
        ivArrow.setVisibility(isShowArrow ? VISIBLE : INVISIBLE);
    }
}
