/*
 * Lays out the landscape user center in code and wires it to the base view's listener. The
 * constructor stores the user and role id and registers the event handler before any views exist,
 * then builds a fixed-width left column and a right area that initPanels fills. The game list is
 * requested from the listener each time the view is attached, and the answer arrives through
 * updateGameList. Picking a game switches the right area to the role panel and asks the listener
 * for that game's roles.
 */
package com.obterex.sdk.account.view.user_center.landscape;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.user_center.UserCenterView;
import com.obterex.sdk.account.view.user_center.item.GameAdapter;

import java.util.List;

/**
 * The user center in landscape: a column with the account's name, the switch-account button, the
 * account tab, the settings icon and the account's games; beside it the panels. A game's click
 * shows its roles there.
 */
public class UserCenterLandscapeView extends UserCenterView {
    private RecyclerView rvGame;
    private GameAdapter gameAdapter;

    public UserCenterLandscapeView(Context context, FPUser user, long roleID, List<Integer> bindTypeList) {
        // The pair 1332 by 750 goes to the base view as its size adapter, and every realSize and
        // realSizeF figure below is passed through the base view.
        super(context, FunSizeAdapter.obtain(1332, 750));
        this.mUser = user;
        this.roleID = roleID;
        // mUser and roleID are set before registerEventHandler and bindTypeList after it. initView
        // runs last because it reads user and fills the inherited panel fields.
        registerEventHandler();
        this.bindTypeList = bindTypeList;
        initView(user);
    }

    private void initView(FPUser user) {
        Context context = getContext();
        setBackgroundColor(Color.WHITE);
        // The left column needs an id because the right area is placed END_OF it further down.
        LinearLayout llLeft = new LinearLayout(context);
        llLeft.setId(FunResUtil.generateViewId());
        llLeft.setOrientation(LinearLayout.VERTICAL);
        llLeft.setBackgroundColor(Color.parseColor("#F5F5F5"));
        // The column is 460 units wide and spans the full height, pinned to the start edge, so it
        // flips side in right-to-left layouts.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realSize(460), RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        addView(llLeft, layoutParams);

        RelativeLayout rlTop = new RelativeLayout(context);
        llLeft.addView(rlTop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, realSize(160)));
        TextView tvName = new TextView(context);
        // tvName needs an id because the switch button is placed BELOW it and ALIGN_START with it.
        tvName.setId(FunResUtil.generateViewId());
        tvName.setText(user.userDisplayName);
        tvName.setTextColor(Color.parseColor("#333333"));
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvName.setTypeface(Typeface.DEFAULT_BOLD);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, realSize(40));
        layoutParams.setMarginStart(realSize(30));
        layoutParams.topMargin = realSize(30);
        rlTop.addView(tvName, layoutParams);

        TextView btnSwitchAccount = new TextView(context);
        btnSwitchAccount.setTextColor(Color.parseColor("#C3C3C3"));
        btnSwitchAccount.setText(FunResUtil.getString("fp_account_ui__switch_account"));
        btnSwitchAccount.setGravity(Gravity.CENTER);
        btnSwitchAccount.setBackgroundResource(FunResUtil.getDrawable("fp_user_center__gray_btn"));
        // The listener may still be null when this view is built, so a click before it is set does
        // nothing.
        btnSwitchAccount.setOnClickListener(v -> {
            if (userCenterListener != null) {
                userCenterListener.onSwitchAccount();
            }
        });
        layoutParams = new RelativeLayout.LayoutParams(realSize(149), realSize(49));
        layoutParams.addRule(RelativeLayout.BELOW, tvName.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_START, tvName.getId());
        layoutParams.topMargin = realSize(16);
        rlTop.addView(btnSwitchAccount, layoutParams);

        // ivSetting is an inherited field, and no image is set on it here. It sits at the top end
        // corner with the same 30 unit margins as the name.
        ivSetting = new ImageView(context);
        layoutParams = new RelativeLayout.LayoutParams(realSize(50), realSize(50));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        layoutParams.setMarginEnd(realSize(30));
        layoutParams.topMargin = realSize(30);
        rlTop.addView(ivSetting, layoutParams);

        // llAccountTab, ivAccount and tvAccount are inherited fields. Only the tab's text, size
        // and weight are set here; no colour or icon is set.
        llAccountTab = new LinearLayout(context);
        llAccountTab.setOrientation(LinearLayout.HORIZONTAL);
        llAccountTab.setGravity(Gravity.CENTER_VERTICAL);
        llAccountTab.setPadding(realSize(30), 0, 0, 0);
        llLeft.addView(llAccountTab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, realSize(100)));
        ivAccount = new ImageView(context);
        llAccountTab.addView(ivAccount, new LinearLayout.LayoutParams(realSize(47), realSize(41)));
        tvAccount = new TextView(context);
        tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, realSizeF(26));
        tvAccount.setTypeface(Typeface.DEFAULT_BOLD);
        tvAccount.setText(FunResUtil.getString("fp_account_ui__my_account"));
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tabParams.setMarginStart(realSize(9));
        llAccountTab.addView(tvAccount, tabParams);

        rvGame = new RecyclerView(context);
        // Clicks on a game row call showRoleList with that game. The adapter is given FunSdk's
        // activity rather than this view's context.
        gameAdapter = new GameAdapter(FunSdk.getActivity(), this::showRoleList);
        rvGame.setAdapter(gameAdapter);
        rvGame.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // A height of 0 with weight 1 makes the game list take whatever height is left under the
        // 160 unit header and the 100 unit tab, scrolling inside it.
        llLeft.addView(rvGame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        // The right area fills the rest of the width after the left column. initPanels builds the
        // account, setting and role panels inside it.
        RelativeLayout rlBottom = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.END_OF, llLeft.getId());
        addView(rlBottom, layoutParams);
        initPanels(context, rlBottom);
    }

    /**
     * The listener is set once the page has built this view, so the games are asked for when it
     * shows.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Without a listener no request is made, and the game list stays as it was.
        if (userCenterListener != null) {
            userCenterListener.getGameList();
        }
    }

    /**
     * The role panel with the game's roles known so far (or its empty places), then the server's.
     * A game without roles shows the empty view.
     */
    private void showRoleList(FPGame game) {
        // Hides the account and setting panels and shows the role panel. isShowSetting is cleared
        // so the base view's state matches what is visible.
        selectRightView(rvGame);
        isShowSetting = false;
        llAccount.setVisibility(GONE);
        llSetting.setVisibility(GONE);
        llRole.setVisibility(VISIBLE);
        roleAdapter.setGameInfo(game);
        // The cached roles for game.appId are shown at once, before the server answers. A game not
        // yet in mRoleMap passes null to the adapter.
        roleAdapter.updateList(mRoleMap.get(game.appId));
        // Only a role_count of zero touches the empty view here; for any other count its
        // visibility is left as it was.
        if (game.role_count == 0) {
            empty.setVisibility(VISIBLE);
        }
        // The server request is made after the cached list is shown, so the panel is never blank
        // while it waits.
        if (userCenterListener != null) {
            userCenterListener.getRoleList(game);
        }
    }

    @Override
    public void updateGameList(List<FPGame> gameList) {
        // Hands the whole list to the adapter; no merging happens here.
        gameAdapter.updateList(gameList);
    }
}
