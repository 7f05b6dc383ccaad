/*
 * Shows the account center for the signed-in user by building a UserCenterView and answering its
 * requests through an anonymous listener. Setup first decides whether WeChat binding is offered:
 * entry 11 stays in the configured bind list only when a non-empty WeChat appId is found. The
 * listener loads games and roles with the current session key, opens the phone and email binding
 * pages, and runs the WeChat bind or unbind flow through SocialFactory and FPAccountAPI. On
 * account switch it closes this page, clears the login and opens the login view.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPGame;
import com.obterex.sdk.account.bean.FPGameRole;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.notice.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FP2ButtonDialog;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.UserCenterView;
import com.obterex.sdk.plugin.social.SocialFactory;

import java.util.List;

public class FPUserCenterView extends FPUserBaseView<FPUserCenterView> {
    /**
     * Only initView sets this, and it stays false unless a non-empty WeChat appId is read.
     */
    private boolean isShowWx = false;
    private static final String PAGE_ID = "fp-user-center";
    private final long fpid;

    public FPUserCenterView(Context context, long fpid) {
        super(context);
        setGroupAndViewId(PAGE_ID, PAGE_ID);
        setCancelable(true);
        this.fpid = fpid;
        initView();
    }

    private void initView() {
        LinearLayout contentView = new LinearLayout(getContext());

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (isLandscape()) {
            // 横屏
            contentView.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            // 竖屏
            createPortraitSloganView();

            contentView.setOrientation(LinearLayout.VERTICAL);

            // This spacer shares the column height with the UserCenterView by the weights 5 and 1.
            View view = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 5f;
            contentView.addView(view, params);
            createPortraitBackView();
            createPortraitCloseView();
        }


        // Any exception thrown while reading the nested WeChat config is logged and leaves
        // isShowWx false.
        try {
            String appId = (String) FPAccountSDK.getInstance().getFpInfo().socialConfig.get("WeChat").get("appId");
            if (!TextUtils.isEmpty(appId)) {
                isShowWx = true;
            }
        } catch (Exception e) {
            FunLog.e("FPUserCenterView", "WeChat is not config");
        }

        // 11: WeChat
        List<Integer> bindTypeList = ConfigManager.getInstance().getConfig().bindSupportTypeList;
        // Only the isShowWx test changes anything here, since when 11 is absent the remove does
        // nothing; Integer.valueOf makes remove match the value 11 instead of treating 11 as an
        // index.
        if (!isShowWx || !bindTypeList.contains(11)) {
            bindTypeList.remove(Integer.valueOf(11));
        }
        UserCenterView userCenterView = UserCenterView.createUserCenterView(getContext(),
                AccountManager.getInstance().getFpUser(), fpid, bindTypeList);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        contentView.addView(userCenterView, params);

        addView(contentView);

        userCenterView.setViewListener(new UserCenterView.UserCenterListener() {
            @Override
            public void getGameList() {
                // The session key is read at each call, so a retry from showErr uses the key
                // stored at that time.
                FPAccountAPI.getGames(AccountManager.getInstance().getFpUser().sessionKey, new FPAccountAPI.ApiCallback<List<FPGame>>() {
                    @Override
                    public void onResult(FPResult<List<FPGame>> result) {
                        if (result.code == 0) {
                            userCenterView.updateGameList(result.data);
                        } else {
                            userCenterView.showErr(() -> getGameList());
                        }
                    }
                });
            }

            @Override
            public void getRoleList(FPGame game) {
                // Roles are looked up by the chosen game's appId, and a failed request retries
                // with the same game.
                FPAccountAPI.getRoles(game.appId, AccountManager.getInstance().getFpUser().sessionKey, new FPAccountAPI.ApiCallback<List<FPGameRole>>() {
                    @Override
                    public void onResult(FPResult<List<FPGameRole>> result) {
                        if (result.code == 0) {
                            userCenterView.updateRoleList(result.data);
                        } else {
                            userCenterView.showErr(() -> getRoleList(game));
                        }
                    }
                });
            }

            @Override
            public void openPhone() {
                // Passes 2 when getBindInfo(101) returns an entry and 1 otherwise; openEmail does
                // the same with 102.
                FPBindPhoneView.showView(AccountManager.getInstance().getFpUser().getBindInfo(101) != null ? 2 : 1);
            }

            @Override
            public void openEmail() {
                FPBindEmailView.showView(AccountManager.getInstance().getFpUser().getBindInfo(102) != null ? 2 : 1);

            }

            @Override
            public void openWX() {
                try {
                    // If WeChat (11) is already bound, the tap becomes an unbind behind a
                    // confirmation dialog, and the return skips the bind flow below.
                    if (AccountManager.getInstance().getFpUser().getBindInfo(11) != null) {
                        FP2ButtonDialog.showView("取消绑定后，将无法使用微信登录当前账号，确定解除绑定关系吗？", () -> {
                            FPAccountAPI.socialUnBind(11, result -> {
                                if (result.code == 0) {
                                    // On unbind success, the account state is updated, the history
                                    // entry for the returned fpUid is deleted and the WeChat
                                    // session is logged out, in that order.
                                    AccountManager.getInstance().unBindActionSuccess(result.data);
                                    AccountManager.getInstance().deleteHistoryAccount(result.data.fpUid);
                                    SocialFactory.logout(11);
                                } else {
                                    FPToast.show(result.msg, false);
                                }
                            });
                        });
                        return;
                    }
                    FPLoadingView.showView();
                    SocialFactory.auth(11, (aBoolean, message, jsonObject) -> {
                        FunLog.w("", "success:" + aBoolean + " jsonObject:" + jsonObject);
                        // The loading view is dismissed as soon as authorization reports back, so
                        // no loading view covers the following socialBind request.
                        FPLoadingView.dismissView();
                        if (aBoolean) {
                            FPAccountAPI.socialBind(11, jsonObject, result -> {
                                if (result.code == 0) {
                                    // A successful bind updates the account and closes this page;
                                    // a failure keeps the page open and shows the server's
                                    // message.
                                    AccountManager.getInstance().bindActionSuccess(result.data, false);
                                    closeCurrentView();
                                    FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                                } else {

                                    FPToast.show(result.msg, false);
                                }
                            });
                        } else {
                            FPToast.show(message, false);
                        }
                    });
                } catch (Throwable e) {
                    // Any Throwable raised during this call is logged under the F+Sdk tag and not
                    // rethrown.
                    Log.w("F+Sdk", "FPUserCenterView.initView.openWX error", e);
                }

            }

            @Override
            public void onBackPress() {
                closeCurrentView();
            }

            @Override
            public void deleteAccount() {

            }

            @Override
            public void onSwitchAccount() {
                // This page is closed and the login cleared before the login view opens.
                FunViewManager.closeView(PAGE_ID, PAGE_ID);
                AccountManager.getInstance().clearCurrentLogin();
                FPLoginView.showLoginView(1, null, 10086, true);
            }

            @Override
            public void openPolicy() {

            }
        });

    }

    public static void showView(long fpid) {
        ThreadUtil.runOnUI(() -> {
            // The page is built and shown on the UI thread, with the activity from FunSdk as its
            // context, then slides in from the right.
            FPUserCenterView view = new FPUserCenterView(FunSdk.getActivity(), fpid);
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    @Override
    public void closeCurrentView() {
        // Same slide-out and posted removal as the session login page, with no timer or verify
        // callback to handle.
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
    }
}
