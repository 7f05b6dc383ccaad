/*
 * Builds one settings row entirely in code: an icon, a bold title, a stretching spacer and a
 * trailing arrow, laid out over a card background. Every size is written in design units and
 * scaled by a FunSizeAdapter. The constructor picks that adapter from the screen orientation,
 * swapping the two dimensions between landscape and portrait. setData fills the title, loads the
 * icon through ImgLoader and shows or hides the arrow. funSizeAdapter has to be assigned before
 * any realSize call, so the layout setup and initView run only after it is set.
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

public class SettingItemView extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private ImageView ivArrow;
    private final FunSizeAdapter funSizeAdapter;

    public SettingItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        if (DensityUtils.isLandscape(context)) {
            funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }

        // The row is 121 units tall and full width, with 24-unit side margins and 12-unit top and
        // bottom margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);

        initView();
    }

    private void initView() {
        Context context = getContext();
        // icon view
        ivIcon = new ImageView(context);
        LayoutParams layoutParams1 = new LayoutParams(realSize(32), realSize(32));
        layoutParams1.setMarginStart(realSize(32));
        addView(ivIcon, layoutParams1);
        //Text view
        tvTitle = new TextView(context);
        // COMPLEX_UNIT_PX makes the view use the scaled value as raw pixels, so the text size
        // comes from the adapter and not from sp conversion.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvTitle.setTextColor(Color.parseColor("#111111"));
        tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.setMarginStart(realSize(11));
        addView(tvTitle, layoutParams2);

        //spacing view
        View viewSpacing = new View(context);
        // A zero width with weight 1 makes this spacer take all leftover width, which pushes the
        // arrow to the row's end.
        LayoutParams layoutParams3 = new LayoutParams(0, 1);
        layoutParams3.weight = 1;
        addView(viewSpacing, layoutParams3);

        // arrow view
        ivArrow = new ImageView(context);
        LayoutParams layoutParams4 = new LayoutParams(realSize(11), realSize(17));
        layoutParams4.setMarginStart(realSize(10));
        layoutParams4.setMarginEnd(realSize(41));
        addView(ivArrow, layoutParams4);

        // The card drawable is looked up by its resource name at run time.
        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    private int realSize(int value) {
        return funSizeAdapter.realSize(value);
    }

    private float realSizeF(int value) {
        return funSizeAdapter.realSizeF(value);
    }

    public void setData(SettingData data, boolean isExpandable) {
        tvTitle.setText(data.title);

        ImgLoader.load(data.icon).asDrawable().into(ivIcon);
        // INVISIBLE keeps the arrow's width and margins, so the title and spacer stay in the same
        // place whether or not the arrow shows.
        ivArrow.setVisibility(isExpandable ? VISIBLE : INVISIBLE);
    }
}
