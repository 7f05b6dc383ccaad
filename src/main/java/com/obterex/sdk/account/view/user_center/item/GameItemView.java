/*
 * Draws one game as a card: a round icon at the start, the name beside it, a line with the role
 * count below, and a check icon at the end shown only for the game whose app id matches the SDK's
 * current one. The constructor builds the layout once. setData fills it, installs the tap handler
 * and calls updateBack, which relies on a current game already being set.
 */
package com.obterex.sdk.account.view.user_center.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class GameItemView extends RelativeLayout {

    public interface OnGameClickListener {
        void onGameClick(FPGame role);
    }

    private TextView tvName;
    private TextView tvDetail;
    private ImageView ivHead;
    private ImageView ivSelect;

    private FunSizeAdapter funSizeAdapter;

    /**
     * Called on every tap with no null check, so the constructor must receive a non-null listener.
     */
    private OnGameClickListener roleClickListener;

    public GameItemView(Context context, OnGameClickListener roleClickListener) {
        super(context);

        boolean isLandscape = DensityUtils.isLandscape(context);
        if (isLandscape) {
            this.funSizeAdapter = FunSizeAdapter.obtain(1332, 750);
        } else {
            this.funSizeAdapter = FunSizeAdapter.obtain(750, 1332);
        }

        this.roleClickListener = roleClickListener;
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(-1, realSize(121));
        layoutParams.setMargins(realSize(24), realSize(12), realSize(24), realSize(12));
        setLayoutParams(layoutParams);
        initView(context);
    }

    /**
     * Set by setData and read by the click handler and updateBack; it is null until the first
     * setData.
     */
    private FPGame currentRole;

    private void initView(Context context) {
        int detailSize = realSize(20);
        int nameHeight = realSize(30);

        ivSelect = new ImageView(context);
        LayoutParams layoutParams = new LayoutParams(realSize(22), realSize(22));
        // Pins the check icon to the end edge, vertically centred, and hidden until updateBack
        // shows it.
        layoutParams.addRule(ALIGN_PARENT_END);
        layoutParams.setMarginEnd(realSize(26));

        layoutParams.addRule(CENTER_VERTICAL);
        addView(ivSelect, layoutParams);
        ivSelect.setVisibility(GONE);
        ImgLoader.load("android_asset://user_center/fp__user_center_select_icon.png").into(ivSelect);

        ivHead = new ImageView(context);
        // The generated id lets tvName anchor itself beside the icon with END_OF or RIGHT_OF.
        ivHead.setId(FunResUtil.generateViewId());
        layoutParams = new LayoutParams(realSize(80), realSize(80));
        // Start and end rules and margins only exist from API 17, so older devices fall back to
        // left and right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.addRule(ALIGN_PARENT_START);
            layoutParams.setMarginStart(realSize(20));
        } else {
            layoutParams.addRule(ALIGN_PARENT_LEFT);
            layoutParams.leftMargin = realSize(20);
        }
        layoutParams.addRule(CENTER_VERTICAL);
        addView(ivHead, layoutParams);

        tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(24));
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LayoutParams(-2, nameHeight);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.addRule(END_OF, ivHead.getId());
            layoutParams.setMarginStart(realSize(16));
        } else {
            layoutParams.addRule(RIGHT_OF, ivHead.getId());
            layoutParams.leftMargin = realSize(16);
        }
        // The name sits 27 units from the top and the detail 27 from the bottom, which splits the
        // 121-unit card into two lines.
        layoutParams.topMargin = realSize(27);
        addView(tvName, layoutParams);

        tvDetail = new TextView(context);
        tvDetail.setId(FunResUtil.generateViewId());
        // detailSize has already gone through realSize, so it is a pixel value like the other text
        // sizes.
        tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
        tvDetail.setTextColor(Color.parseColor("#999999"));

        layoutParams = new LayoutParams(-2, -2);
        layoutParams.addRule(ALIGN_START, tvName.getId());
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.bottomMargin = realSize(27);
        addView(tvDetail, layoutParams);

        setBackgroundResource(FunResUtil.getDrawable("fp_user_center__card"));
    }

    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }



    public void setData(FPGame data) {
        currentRole = data;
        ImgLoader.load(currentRole.icon)
                .transformDrawable(new ITransformDrawable() {
                    @Override
                    public Drawable transform(Request request, Bitmap bitmap) {
                        // Crops the loaded bitmap into a circle, using the SDK's current activity
                        // for resources.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), bitmap);
                        drawable.setCircular(true);
                        return drawable;
                    }

                    @Override
                    public boolean isCreateBitmap() {
                        return false;
                    }

                    @Override
                    public String getKey(Request request) {
                        return null;
                    }
                })
                .asDrawable()
                .into(ivHead);

        tvName.setText(currentRole.name);

        // Puts the number of roles into the localized format string
        // fp_account_ui__game_role_count.
        String text = FunStrUtil.format(FunResUtil.getString("fp_account_ui__game_role_count"), currentRole.role_count);
        tvDetail.setText(text);
        // The handler is replaced on each bind and reads currentRole when tapped, so it reports
        // the game last bound to this view.
        setOnClickListener(v -> {
            //更新选中数据
            roleClickListener.onGameClick(currentRole);
        });
        updateBack();
    }

    public void updateBack() {
        // Calls equals on the game's appId, so that value must be non-null. A match shows the
        // check and sets the view's selected state; any other game hides the check and clears the
        // state.
        if(currentRole.appId.equals(FPAccountSDK.getInstance().getFpInfo().AppId)){
            ivSelect.setVisibility(VISIBLE);
            setSelected(true);
        }else{
            ivSelect.setVisibility(GONE);
            setSelected(false);
        }
    }
}
