package com.obterex.sdk.account.view.user_center;

import android.content.Context;
import android.widget.RelativeLayout;

import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.view.user_center.portrait.UserCenterPortraitView;

import java.util.List;

/**
 * The user center's content; the page talks to it through UserCenterListener.
 */
public abstract class UserCenterView extends RelativeLayout {
    protected UserCenterListener userCenterListener;

    public UserCenterView(Context context) {
        super(context);
    }

    /**
     * fpid marks the current role; bindTypeList the bindings offered.
     */
    public static UserCenterView createUserCenterView(Context context, FPUser user, long fpid, List<Integer> bindTypeList) {
        return new UserCenterPortraitView(context, user, fpid, bindTypeList);
    }

    public void setViewListener(UserCenterListener listener) {
        this.userCenterListener = listener;
    }

    public abstract void updateGameList(List<FPGame> gameList);

    public abstract void updateRoleList(List<FPGameRole> roles);

    public abstract void showErr(Runnable run);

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
