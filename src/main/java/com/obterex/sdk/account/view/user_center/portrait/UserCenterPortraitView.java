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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.notify.EventHandler;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.user_center.UserCenterView;
import com.obterex.sdk.account.view.user_center.item.AccountAdapter;
import com.obterex.sdk.account.view.user_center.item.AccountData;
import com.obterex.sdk.account.view.user_center.item.RoleAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingData;
import com.obterex.sdk.account.view.widget.EmptyView;
import com.obterex.sdk.account.view.widget.NetWorkErrView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterPortraitView extends UserCenterView {
    private final FPUser mUser;
    private final long roleID;
    private List<FPGameRole> mRoleList = new ArrayList<>();
    private Map<String, List<FPGameRole>> mRoleMap = new HashMap<>();

    private RecyclerView rvAccount;
    private EmptyView empty;
    private NetWorkErrView netWorkErr;
    private List<AccountData> accountList = new ArrayList<>();
    private List<SettingData> settingList = new ArrayList<>();
    private RoleAdapter roleAdapter;
    private AccountAdapter accountAdapter;
    private SettingAdapter settingAdapter;
    private LinearLayout llAccount;
    private LinearLayout llAccountTab;
    private LinearLayout llSetting;
    private LinearLayout llRole;
    private TextView btnSwitchAccount;
    private ImageView ivAccount;
    private TextView tvAccount;
    private RelativeLayout rlBottom;
    private ImageView ivSetting;
    private ImageView ivBack;
    private List<Integer> bindTypeList = new ArrayList<>();
    private boolean isShowSetting = false;
    /**
     * Sizes in this view are given in the units of the 750 by 1332 layout passed to obtain and are
     * scaled by realSize.
     */
    FunSizeAdapter funSizeAdapter = FunSizeAdapter.obtain(750, 1332);

    public UserCenterPortraitView(Context context, FPUser user, long roleID) {
        super(context);
        this.mUser = user;
        this.roleID = roleID;
        // Registered before initView. An event only rebuilds the account rows, which needs
        // accountAdapter from initRightViews.
        registerEventHandler();

        // bindTypeList stays empty with this constructor, so the account panel shows no rows.
        initView(user);
    }

    public UserCenterPortraitView(Context context, FPUser user, long roleID, List<Integer> bindTypeList) {
        super(context);
        this.mUser = user;
        this.roleID = roleID;
        registerEventHandler();
        // Must be set before initView, because refreshBindInfo reads it there. It must not be
        // null, since contains() is called on it. The list is kept as passed, not copied.
        this.bindTypeList = bindTypeList;
        initView(user);
    }


    /**
     * llAccount, llSetting and llRole must already exist. The same params object is shared by all
     * three lists.
     */
    private void initRightViews(Context context) {
        final RelativeLayout.LayoutParams accountParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int margin = realSize(24);
        accountParams.setMargins(margin, margin, margin, margin);
        rvAccount = new RecyclerView(context);
        accountAdapter = new AccountAdapter(FunSdk.getActivity(), new AccountAdapter.AccountClickListener() {
            @Override
            public void onAccountClick(AccountData accountData) {
                if (userCenterListener != null) {
                    if (accountData.title.equals(FunResUtil.getString("fp_account_ui__account_email"))) {
                        userCenterListener.openEmail();
                        FunBiUtils.clickUserCenter("email", String.valueOf(mUser.fpUid));
                    } else if (accountData.title.equals(FunResUtil.getString("fp_account_ui__account_phone"))) {
                        userCenterListener.openPhone();
                        FunBiUtils.clickUserCenter("phone_number", String.valueOf(mUser.fpUid));

                    } else if (accountData.title.equals("微信")) {
                        userCenterListener.openWX();
                        FunBiUtils.clickUserCenter("phone_number", String.valueOf(mUser.fpUid));
                    }
                }
            }
        });
        rvAccount.setAdapter(accountAdapter);
        rvAccount.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        llAccount.addView(rvAccount, accountParams);
        // Must run after accountAdapter exists, since refreshBindInfo pushes the list into it.
        refreshBindInfo();

        RecyclerView rvSetting = new RecyclerView(context);
        settingAdapter = new SettingAdapter(FunSdk.getActivity(), new SettingAdapter.SettingClickListener() {
            @Override
            public void onSettingClick(SettingData settingData) {
                // Setting clicks are dropped while userCenterListener is null, even though neither
                // branch calls it.
                if (userCenterListener != null) {
                    if (settingData.title.equals(FunResUtil.getString("fp_account_ui__setting_privacy"))) {
                        FunBiUtils.clickUserCenter("privacy", String.valueOf(mUser.fpUid));

                        FPHelper.openPrivacyAgreement(getContext());
                    } else if (settingData.title.equals(FunResUtil.getString("fp_account_ui__setting_user_agree"))) {
                        FPHelper.openUserAgreement(getContext());
                    }
                }
            }
        });
        rvSetting.setAdapter(settingAdapter);
        rvSetting.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));

        llSetting.addView(rvSetting, accountParams);
        // The titles here must equal the strings compared in onSettingClick, or a tap does
        // nothing.
        SettingData setting1 = new SettingData(FunResUtil.getString("fp_account_ui__setting_privacy"), "", "android_asset://fp_res/fp__setting_privacy.png");
        SettingData setting2 = new SettingData(FunResUtil.getString("fp_account_ui__setting_user_agree"), "", "android_asset://fp_res/fp__setting_user.png");
        settingList.add(setting1);
        settingList.add(setting2);
        settingAdapter.updateList(settingList);

        RecyclerView rvRole = new RecyclerView(context);
        roleAdapter = new RoleAdapter(FunSdk.getActivity(), roleID);
        rvRole.setAdapter(roleAdapter);
        rvRole.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        llRole.addView(rvRole, accountParams);
    }

    private void initView(FPUser user) {
        Context context = getContext();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout rlTop = new RelativeLayout(context);
        rlTop.setId(FunResUtil.generateViewId());
        RelativeLayout.LayoutParams lpTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, realSize(380));
        addView(rlTop, lpTop);
        // Setting a null listener still makes the header clickable, so taps on it are consumed and
        // do not reach views behind it.
        rlTop.setOnClickListener(null);

        View vTopBg = new View(context);
        lpTop = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lpTop.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The white card starts 40 units down while the 162-unit icon is pinned to the top. The
        // icon therefore overhangs the card's top edge by 40 units.
        lpTop.topMargin = realSize(40);
        rlTop.addView(vTopBg, lpTop);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int radies = funSizeAdapter.realSize(10.0F);
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left. Only the
        // top corners are rounded, so the card meets the white bottom area squarely.
        drawable.setCornerRadii(new float[]{radies, radies, radies, radies, 0, 0, 0, 0});
        drawable.setColor(Color.parseColor("#FFFFFFFF"));
        vTopBg.setBackground(drawable);

        rlBottom = new RelativeLayout(context);
        rlBottom.setId(FunResUtil.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, rlTop.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);

        addView(rlBottom, layoutParams);
        rlBottom.setBackgroundColor(Color.WHITE);
        ivSetting = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(realSize(50), realSize(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.setMarginEnd(realSize(50));
        layoutParams.topMargin = realSize(70);
        rlTop.addView(ivSetting, layoutParams);


        LinearLayout tabRoot = new LinearLayout(context);
        tabRoot.setOrientation(LinearLayout.HORIZONTAL);
        // lpTop now holds the background's params, so this height is MATCH_PARENT, not the
        // 380-unit header height.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, lpTop.height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_START, rlTop.getId());

        addView(tabRoot, layoutParams);
        // The tab strip stays hidden. llAccountTab is still styled and used as the account key in
        // selectRightView.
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
        layoutParams = new RelativeLayout.LayoutParams(realSize(162), realSize(162));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlTop.addView(ivIcon, layoutParams);

        GradientDrawable bitmapDrawable = new GradientDrawable();// 创建drawable
        bitmapDrawable.setShape(GradientDrawable.OVAL);
        bitmapDrawable.setSize(realSize(162), realSize(162));
        bitmapDrawable.setColor(Color.parseColor("#FFFFFFFF"));

        ivIcon.setBackground(bitmapDrawable);
        // A circular crop is used when a bitmap is available. Otherwise the plain app icon
        // drawable is shown.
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
        tvGuest.setText(FunResUtil.getString("fp_account_ui__account_id"));

        layoutParams = new RelativeLayout.LayoutParams(realSize(34), realSize(34));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        llName.addView(tvGuest, layoutParams);

        TextView tvName = new TextView(context);
        tvName.setId(FunResUtil.generateViewId());
        tvName.setText(user.userDisplayName);
        // Forces left-to-right layout for the name even under right-to-left locales.
        tvName.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        tvName.setGravity(15);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // setMarginStart exists from API 17. Older versions fall back to a plain left margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            layoutParams.setMarginStart(realSize(7));
        } else {
            layoutParams.leftMargin = realSize(7);
        }
        llName.addView(tvName, layoutParams);


        btnSwitchAccount = new TextView(context);
        layoutParams = new RelativeLayout.LayoutParams(realSize(149), realSize(49));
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
        btnSwitchAccount.setOnClickListener(v -> {
            if (userCenterListener != null) {
                userCenterListener.onSwitchAccount();
            }
        });

        // The three panels fill the same area of rlBottom. selectRightView keeps only one visible.
        // empty and netWorkErr are added later, so they draw over the panels.
        llSetting = new LinearLayout(context);
        llSetting.setOrientation(LinearLayout.VERTICAL);
        rlBottom.addView(llSetting, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        llAccount = new LinearLayout(context);
        llAccount.setOrientation(LinearLayout.VERTICAL);
        rlBottom.addView(llAccount, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        llRole = new LinearLayout(context);
        llRole.setOrientation(LinearLayout.VERTICAL);
        rlBottom.addView(llRole, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        initRightViews(context);

        // Runs before empty and netWorkErr are built. The null checks in selectRightView cover
        // this first call.
        selectRightView(llAccountTab);
        empty = EmptyView.showEmpty(context, funSizeAdapter);
        empty.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(empty.getLayoutParams());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlBottom.addView(empty, layoutParams);

        netWorkErr = NetWorkErrView.showNetWorkErr(context, funSizeAdapter, null);
        layoutParams = new RelativeLayout.LayoutParams(netWorkErr.getLayoutParams());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        netWorkErr.setVisibility(GONE);
        rlBottom.addView(netWorkErr, layoutParams);

        // The settings icon toggles between the settings and account panels. The flag is flipped
        // only after the panel for its current value is chosen.
        ivSetting.setOnClickListener(v -> {
            if (isShowSetting) {
                selectRightView(llAccountTab);
                FunBiUtils.clickUserCenter("associated_account", String.valueOf(mUser.fpUid));
            } else {
                selectRightView(ivSetting);
                FunBiUtils.clickUserCenter("setting", String.valueOf(mUser.fpUid));
            }
            isShowSetting = !isShowSetting;
        });

        llAccountTab.setOnClickListener(v -> {
            selectRightView(llAccountTab);
            FunBiUtils.clickUserCenter("associated_account", String.valueOf(mUser.fpUid));
        });
        // INVISIBLE rather than GONE keeps the icon's space in the header while hiding the way
        // into settings.
        if (ConfigManager.getInstance().isCnBanShu()) {
            ivSetting.setVisibility(INVISIBLE);
        }
    }

    private int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    private float realSizeF(int size) {
        return funSizeAdapter.realSizeF(size);
    }

    private void refreshBindInfo() {
        // Reads the account manager's current user rather than mUser. Types 101, 102 and 11 are
        // the keys this view pairs with phone, email and the third login row.
        FPUser.BindInfo phoneBindInfo = AccountManager.getInstance().getFpUser().getBindInfo(101);
        FPUser.BindInfo emailBindInfo = AccountManager.getInstance().getFpUser().getBindInfo(102);
        FPUser.BindInfo bindWxInfo = AccountManager.getInstance().getFpUser().getBindInfo(11);
        String emailNum;
        // A missing binding shows the "unbind" text in place of a display name.
        if (emailBindInfo == null) {
            emailNum = FunResUtil.getString("fp_account_ui__unbind");
        } else {
            emailNum = emailBindInfo.displayName;
        }
        AccountData emailInfo = new AccountData(FunResUtil.getString("fp_account_ui__account_email"), emailNum, "android_asset://fp_res/fp__login_type_email.png");

        String phoneNum;
        if (phoneBindInfo == null) {
            phoneNum = FunResUtil.getString("fp_account_ui__unbind");
        } else {
            phoneNum = phoneBindInfo.displayName;
        }
        AccountData phoneInfo = new AccountData(FunResUtil.getString("fp_account_ui__account_phone"), phoneNum, "android_asset://fp_res/fp__login_type_phone.png");

        String wxNum;
        if (bindWxInfo == null) {
            wxNum = FunResUtil.getString("fp_account_ui__unbind");
        } else {
            wxNum = bindWxInfo.displayName;
        }
        AccountData wxInfo = new AccountData("微信", wxNum, "android_asset://fp_res/fp__login_type_wx.png");
        // Clearing first keeps repeated bind-success refreshes from adding duplicate rows. Rows
        // always come out as phone, email, then the third type, whatever the order of
        // bindTypeList.
        accountList.clear();
        if (bindTypeList.contains(101))
            accountList.add(phoneInfo);
        if (bindTypeList.contains(102))
            accountList.add(emailInfo);
        if (bindTypeList.contains(11))
            accountList.add(wxInfo);
        accountAdapter.updateList(accountList);
    }

    private void registerEventHandler() {
        // Each instance registers its own handler. Only the bind-success tag triggers a refresh.
        EventHandler.register(event -> {
            if (event.tag().equals("EVENT_BIND_ACTION_SUCCESS")) {
                refreshBindInfo();
            }
        });
    }


    /**
     * Starts from the unselected look and overrides it for the chosen view. A view that is neither
     * branch leaves panel visibility unchanged but resets both icons to normal.
     */
    private void selectRightView(View view) {
        if (netWorkErr != null) {
            netWorkErr.setVisibility(GONE);
        }
        if (empty != null) {
            empty.setVisibility(GONE);
        }
        int colorAccount = Color.parseColor("#999999");

        int resIDTab= 0;
        String urlSetting = "android_asset://user_center/fp__user_center_setting_normal.png";
        String urlAccount = "android_asset://user_center/fp__user_center_account_icon_normal.png";


        if (view == ivSetting) {
            llAccount.setVisibility(GONE);
            llSetting.setVisibility(VISIBLE);
            llRole.setVisibility(GONE);
            urlSetting = "android_asset://user_center/fp__user_center_setting_selected.png";
        } else if (view == llAccountTab) {
            colorAccount = Color.parseColor("#FE6917");

            // Uses a mirrored selected background when the language is right-to-left.
            resIDTab = FunResUtil.getDrawable(FunLanguageUtils.isLTR() ? "fp_user_center__tab_selected" : "fp_user_center__tab_selected_rtl");
            llAccount.setVisibility(VISIBLE);
            llSetting.setVisibility(GONE);
            llRole.setVisibility(GONE);
            urlAccount = "android_asset://user_center/fp__user_center_account_icon_selected.png";
        }
        // Both icons are reloaded on every call, so each one switches between its selected and
        // normal image.
        ImgLoader.load(urlSetting).asDrawable().into(ivSetting);
        tvAccount.setTextColor(colorAccount);
        ImgLoader.load(urlAccount).asDrawable().into(ivAccount);
        // A resource id of 0 removes the tab background, which is the unselected state.
        llAccountTab.setBackgroundResource(resIDTab);

    }

    @Override
    public void updateGameList(List<FPGame> gameList) {

    }

    @Override
    public void updateRoleList(List<FPGameRole> roles) {
        // Null or empty lists are ignored. The list is cached under the first role's app_id, so
        // all roles in it are taken to share that app, and a later list for the same app replaces
        // it.
        if (roles != null && roles.size() > 0) {
            mRoleMap.put(roles.get(0).app_id, roles);
            // The adapter is only refreshed while the role panel is showing. Otherwise the roles
            // are just cached.
            if (llRole.getVisibility() == View.VISIBLE) {
                netWorkErr.setVisibility(GONE);
                roleAdapter.updateList(roles);
            }
        }
    }

    @Override
    public void showErr(Runnable run) {
        netWorkErr.setVisibility(VISIBLE);
        netWorkErr.setRun(run);
    }

}
