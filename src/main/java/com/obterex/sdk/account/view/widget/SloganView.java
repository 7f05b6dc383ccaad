/*
 * Builds one centred white TextView holding the slogan string, sized by the caller's adapter, and
 * leaves its layout params and background to the caller.
 */
package com.obterex.sdk.account.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;

/**
 * The left half of the landscape login pages: the slogan over the page's background.
 */
public class SloganView {

    public View create(Context context, FunSizeAdapter sizeAdapter) {
        TextView slogan = new TextView(context);
        slogan.setText(FunResUtil.getString("fp_account_ui__slogan"));
        slogan.setTextColor(Color.WHITE);
        // The scaled value is applied with COMPLEX_UNIT_PX, so Android does not scale it again as
        // sp.
        slogan.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeAdapter.realSizeF(40));
        slogan.setGravity(Gravity.CENTER);
        return slogan;
    }
}
