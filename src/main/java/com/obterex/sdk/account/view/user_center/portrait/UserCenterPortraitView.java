/*
 * Builds the portrait user-center screen in code: a top card with the app icon, the user's display
 * name and a switch-account button, above a white bottom area that the inherited initPanels fills.
 * Both constructors store the user and role ID and call registerEventHandler before initView
 * builds any views. The longer constructor also stores bindTypeList before initView runs. Sizes
 * come from realSize and funSizeAdapter, built on the 750 by 1332 pair given to the superclass.
 * Switch-account taps reach userCenterListener only when one is set, and game-list updates are
 * ignored in this layout.
 */
package com.obterex.sdk.account.view.user_center.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.user_center.UserCenterView;

import java.util.ArrayList;
import java.util.List;

public class UserCenterPortraitView extends UserCenterView {
    private List<FPGameRole> mRoleList = new ArrayList<>();

    private TextView btnSwitchAccount;
    /**
     * Bottom container created in initView and handed to initPanels, which builds the lower
     * content inside it.
     */
    private RelativeLayout rlBottom;
    private ImageView ivBack;

    public UserCenterPortraitView(Context context, FPUser user, long roleID) {
        // The 750 by 1332 pair sets up the size adapter that the realSize calls below use to turn
        // layout values into pixels.
        super(context, FunSizeAdapter.obtain(750, 1332));
        this.mUser = user;
        this.roleID = roleID;
        registerEventHandler();

        initView(user);
    }

    /**
     * Same as the first constructor, but bindTypeList is assigned before initView, so views built
     * during initView already see the caller's list.
     */
    public UserCenterPortraitView(Context context, FPUser user, long roleID, List<Integer> bindTypeList) {
        super(context, FunSizeAdapter.obtain(750, 1332));
        this.mUser = user;
        this.roleID = roleID;
        registerEventHandler();
        this.bindTypeList = bindTypeList;
        initView(user);
    }

    private void initView(FPUser user) {
        Context context = getContext();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rlTop = new RelativeLayout(context);
        rlTop.setId(FunResUtil.generateViewId());
        // The top card has a fixed height of 380 layout units, and rlBottom takes whatever height
        // is left below it.
        RelativeLayout.LayoutParams lpTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(380));
        addView(rlTop, lpTop);
        // Passing a null listener still marks the view clickable, so touches on the top card stop
        // here instead of reaching views behind it.
        rlTop.setOnClickListener(null);

        View vTopBg = new View(context);
        lpTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpTop.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The white background starts 40 units down, so the top-aligned 162-unit icon overhangs
        // its upper edge.
        lpTop.topMargin = realSize(40);
        rlTop.addView(vTopBg, lpTop);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int radies = funSizeAdapter.realSize(10.0F);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the two top corners get rounded.
        drawable.setCornerRadii(new float[]{radies, radies, radies, radies, 0, 0, 0, 0});
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        vTopBg.setBackground(drawable);

        rlBottom = new RelativeLayout(context);
        rlBottom.setId(FunResUtil.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Anchoring below rlTop with MATCH_PARENT height makes the bottom area fill the rest of
        // this view.
        layoutParams.addRule(RelativeLayout.BELOW, rlTop.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        addView(rlBottom, layoutParams);
        rlBottom.setBackgroundColor(Color.WHITE);
        // The settings icon is an inherited field. It is placed 70 units down and 50 in from the
        // end of the top card, and no image or listener is set on it here.
        ivSetting = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(realSize(50), realSize(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMarginEnd(realSize(50));
        layoutParams.topMargin = realSize(70);
        rlTop.addView(ivSetting, layoutParams);


        LinearLayout tabRoot = new LinearLayout(context);
        tabRoot.setOrientation(LinearLayout.HORIZONTAL);
        // At this point lpTop is the MATCH_PARENT params from the background view, so its height
        // is MATCH_PARENT rather than the card's 380.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, lpTop.height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_START, rlTop.getId());

        addView(tabRoot, layoutParams);
        // GONE keeps the tab row out of layout, but its children are still built and assigned to
        // the inherited account-tab fields.
        tabRoot.setVisibility(View.GONE);

        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(rlTop.getLayoutParams().width, realSize(1));
        final View horizontalLine1 = new View(context);
        horizontalLine1.setBackgroundColor(Color.parseColor("#EBEBEB"));
        final View horizontalLine2 = new View(context);
        horizontalLine2.setBackgroundColor(Color.parseColor("#EBEBEB"));
        tabRoot.addView(horizontalLine1, lpLine);

        llAccountTab = new LinearLayout(context);
        llAccountTab.setId(FunResUtil.generateViewId());
        llAccountTab.setOrientation(LinearLayout.HORIZONTAL);
        llAccountTab.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams lpLine2 = new LinearLayout.LayoutParams(rlTop.getLayoutParams().width + realSize(7), realSize(117));
        tabRoot.addView(llAccountTab, lpLine2);
        tabRoot.addView(horizontalLine2, lpLine);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(realSize(9));

        ivAccount = new ImageView(context);
        llAccountTab.addView(ivAccount, new RelativeLayout.LayoutParams(realSize(47), realSize(41)));
        tvAccount = new TextView(context);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvAccount.setTypeface(Typeface.DEFAULT_BOLD);
        tvAccount.setText(FunResUtil.getString("fp_account_ui__my_account"));
        llAccountTab.addView(tvAccount, layoutParams);

        ImageView ivIcon = new ImageView(context);
        ivIcon.setId(FunResUtil.generateViewId());
        int padding = realSize(6);
        ivIcon.setPadding(padding, padding, padding, padding);
        // With 6 units of padding on each side, a 162-unit icon view leaves 150 units for the
        // image inside the white oval, which shows as a ring.
        layoutParams = new RelativeLayout.LayoutParams(realSize(162), realSize(162));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlTop.addView(ivIcon, layoutParams);

        GradientDrawable bitmapDrawable = new GradientDrawable();// 创建drawable
        bitmapDrawable.setShape(GradientDrawable.OVAL);
        bitmapDrawable.setSize(realSize(162), realSize(162));
        bitmapDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        ivIcon.setBackground(bitmapDrawable);
        // A bitmap icon is wrapped in a circular RoundedBitmapDrawable using the activity's
        // resources. Otherwise the plain icon drawable is shown without clipping.
        Bitmap iconBitMap = AppUtils.getIconBitMap(getContext());
        if (iconBitMap != null) {
            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(FunSdk.getActivity().getResources(), iconBitMap);
            circularBitmapDrawable.setCircular(true);
            ivIcon.setImageDrawable(circularBitmapDrawable);
        } else {
            ivIcon.setImageDrawable(AppUtils.getIcon(getContext()));
        }

        LinearLayout llName = new LinearLayout(context);
        llName.setId(FunResUtil.generateViewId());
        llName.setOrientation(LinearLayout.HORIZONTAL);
        llName.setGravity(Gravity.CENTER_HORIZONTAL);
        // The name row sits 10 units below the icon, so it spans 172 to 212 units from the top of
        // the card.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(40));
        layoutParams.addRule(RelativeLayout.BELOW, ivIcon.getId());

        layoutParams.topMargin = realSize(10);
        rlTop.addView(llName, layoutParams);

        TextView tvGuest = new TextView(context);
        tvGuest.setTextColor(Color.WHITE);
        tvGuest.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(23));
        tvGuest.setTypeface(Typeface.DEFAULT_BOLD);
        tvGuest.setGravity(Gravity.CENTER);
        tvGuest.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__black_bg"));
        // Small badge on a dark background, placed before the name in the same horizontal row.
        tvGuest.setText(FunResUtil.getString("fp_account_ui__account_id"));

        layoutParams = new RelativeLayout.LayoutParams(realSize(34), realSize(34));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        llName.addView(tvGuest, layoutParams);

        TextView tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setText(user.userDisplayName);
        // Keeps the name's layout left-to-right even when the device uses a right-to-left locale.
        tvName.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // setMarginStart exists only from API 17, so older devices fall back to a fixed left
        // margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(realSize(7));
        } else {
            layoutParams.leftMargin = realSize(7);
        }
        llName.addView(tvName, layoutParams);


        btnSwitchAccount = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(realSize(149), realSize(49));
        // A second addRule with the same verb replaces the first, and the later topMargin
        // overwrites this one. The button therefore ends up below llName with a 16-unit gap: 212 +
        // 16 = 228, and its 49-unit height ends it at 277, inside the 380-unit card.
        layoutParams.addRule(RelativeLayout.BELOW, tvName.getId());
        layoutParams.topMargin = realSize(20);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.BELOW, llName.getId());
        layoutParams.topMargin = realSize(16);
        rlTop.addView(btnSwitchAccount, layoutParams);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__gray_btn"));
        // The listener may not be set yet when the button is tapped, so the tap does nothing until
        // one is attached.
        btnSwitchAccount.setOnClickListener(v -> {
            if (userCenterListener != null) {
                userCenterListener.onSwitchAccount();
            }
        });

        // Runs last, after the top card exists, so the panels are built into the already-attached
        // bottom container.
        initPanels(context, rlBottom);
    }

    /**
     * The portrait layout keeps no game list, so any list passed here is discarded.
     */
    @Override
    public void updateGameList(List<FPGame> gameList) {

    }
}
