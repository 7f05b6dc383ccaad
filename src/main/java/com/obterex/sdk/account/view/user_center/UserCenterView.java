package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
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
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.utils.FPHelper;
import com.obterex.sdk.account.view.user_center.item.AccountAdapter;
import com.obterex.sdk.account.view.user_center.item.AccountData;
import com.obterex.sdk.account.view.user_center.item.RoleAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingAdapter;
import com.obterex.sdk.account.view.user_center.item.SettingData;
import com.obterex.sdk.account.view.user_center.landscape.UserCenterLandscapeView;
import com.obterex.sdk.account.view.user_center.portrait.UserCenterPortraitView;
import com.obterex.sdk.account.view.widget.EmptyView;
import com.obterex.sdk.account.view.widget.NetWorkErrView;
import com.obterex.sdk.img_loader.ImgLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user center's content; the page talks to it through UserCenterListener. The portrait and
 * landscape layouts share the panels beside their header: the account rows, the settings and a
 * game's roles, with the empty and error views over them.
 */
public abstract class UserCenterView extends RelativeLayout {
    protected UserCenterListener userCenterListener;
    protected FPUser mUser;
    protected long roleID;
    protected Map<String, List<FPGameRole>> mRoleMap = new HashMap<>();

    protected RecyclerView rvAccount;
    protected EmptyView empty;
    protected NetWorkErrView netWorkErr;
    protected List<AccountData> accountList = new ArrayList<>();
    protected List<SettingData> settingList = new ArrayList<>();
    protected RoleAdapter roleAdapter;
    protected AccountAdapter accountAdapter;
    protected SettingAdapter settingAdapter;
    protected LinearLayout llAccount;
    protected LinearLayout llAccountTab;
    protected LinearLayout llSetting;
    protected LinearLayout llRole;
    protected ImageView ivAccount;
    protected TextView tvAccount;
    protected ImageView ivSetting;
    protected List<Integer> bindTypeList = new ArrayList<>();
    protected boolean isShowSetting = false;
    /**
     * Sizes in this view are given in the units of the layout's design size (750 by 1332, or 1332
     * by 750 in landscape) and are scaled by realSize.
     */
    protected final FunSizeAdapter funSizeAdapter;

    public UserCenterView(Context context, FunSizeAdapter funSizeAdapter) {
        super(context);
        this.funSizeAdapter = funSizeAdapter;
    }

    /**
     * fpid marks the current role; bindTypeList the bindings offered.
     */
    public static UserCenterView createUserCenterView(Context context, FPUser user, long fpid, List<Integer> bindTypeList) {
        if (DensityUtils.isLandscape(context)) {
            return new UserCenterLandscapeView(context, user, fpid, bindTypeList);
        }
        return new UserCenterPortraitView(context, user, fpid, bindTypeList);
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

    /**
     * The panels, their empty and error views, and the account tab and settings icon that switch
     * them, in parent. llAccountTab, ivAccount, tvAccount and ivSetting must already exist.
     */
    protected void initPanels(Context context, RelativeLayout parent) {
        RelativeLayout.LayoutParams layoutParams;
        // The three panels fill the same area of parent. selectRightView keeps only one visible.
        // empty and netWorkErr are added later, so they draw over the panels.
        llSetting = new LinearLayout(context);
        llSetting.setOrientation(LinearLayout.VERTICAL);
        parent.addView(llSetting, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        llAccount = new LinearLayout(context);
        llAccount.setOrientation(LinearLayout.VERTICAL);
        parent.addView(llAccount, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        llRole = new LinearLayout(context);
        llRole.setOrientation(LinearLayout.VERTICAL);
        parent.addView(llRole, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        initRightViews(context);

        // Runs before empty and netWorkErr are built. The null checks in selectRightView cover
        // this first call.
        selectRightView(llAccountTab);
        empty = EmptyView.showEmpty(context, funSizeAdapter);
        empty.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(empty.getLayoutParams());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(empty, layoutParams);

        netWorkErr = NetWorkErrView.showNetWorkErr(context, funSizeAdapter, null);
        layoutParams = new RelativeLayout.LayoutParams(netWorkErr.getLayoutParams());
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        netWorkErr.setVisibility(GONE);
        parent.addView(netWorkErr, layoutParams);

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
            isShowSetting = false;
            FunBiUtils.clickUserCenter("associated_account", String.valueOf(mUser.fpUid));
        });
        // INVISIBLE rather than GONE keeps the icon's space in the header while hiding the way
        // into settings.
        if (ConfigManager.getInstance().isCnBanShu()) {
            ivSetting.setVisibility(INVISIBLE);
        }
    }

    protected int realSize(int size) {
        return funSizeAdapter.realSize(size);
    }

    protected float realSizeF(int size) {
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

    protected void registerEventHandler() {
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
    protected void selectRightView(View view) {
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

    public void showErr(Runnable run) {
        netWorkErr.setVisibility(VISIBLE);
        netWorkErr.setRun(run);
    }

    public void setViewListener(UserCenterListener listener) {
        this.userCenterListener = listener;
    }

    public abstract void updateGameList(List<FPGame> gameList);

    public interface UserCenterListener {
        void getGameList();

        void getRoleList(FPGame game);

        void openPhone();

        void openEmail();

        void openWX();

        void onBackPress();

        void deleteAccount();

        void onSwitchAccount();

        void openPolicy();
    }
}
