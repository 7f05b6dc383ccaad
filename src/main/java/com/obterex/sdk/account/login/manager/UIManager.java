/*
 * Starts the login flow for a type code: the account code opens the password page, the wechat code
 * authorises through the social plugin and logs in with its result, and any other code opens the
 * phone page and may try quick login once. On a successful wechat or quick login the user is
 * stored through AccountManager, CallbackManager is notified and the fp-user-center views close. A
 * result code of 110011 instead shows a captcha over a transparent host view and repeats the same
 * request once it passes. One shared instance keeps the quick-login and check flags, and the
 * static isShowWx flag feeds BaseModel.
 */
package com.obterex.sdk.account.login.manager;

import static com.obterex.sdk.account.login.base.Constant.LoginType.KEY_LOGIN_TYPE_ACCOUNT;
import static com.obterex.sdk.account.login.base.Constant.LoginType.KEY_LOGIN_TYPE_PHONE;
import static com.obterex.sdk.account.login.base.Constant.LoginType.KEY_LOGIN_TYPE_WECHAT;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.milavia.sdk.base.widget.fun_view.FunViewGroup;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.callback.FPCallback;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.viewmodel.PhoneModel;
import com.obterex.sdk.account.login.viewmodel.PwdModel;
import com.obterex.sdk.account.utils.DensityUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.plugin.social.SocialFactory;

public class UIManager {

    /**
     * Eagerly created singleton returned by getInstance, so its flags carry over between login
     * attempts.
     */
    private static UIManager accountManager = new UIManager();
    private boolean isFirstPhoneLogin = true;
    private boolean isCheck;;
    /**
     * Static and set to true by handleLogin when the SDK info has a non-empty wechat appId;
     * BaseModel.getLoginTypes reads it to decide whether to offer wechat.
     */
    public static boolean isShowWx = false;

    public static UIManager getInstance(){
        return accountManager;
    }

    /**
     * 手机号 - 验证码登录
     */
    private void handlePhoneLogin() {
        // Builds the page model from the current activity and runs its onCreate on the UI thread.
        ThreadUtil.runOnUI(new PhoneModel(FunSdk.getActivity())::onCreate);
    }

    /**
     * 账号登录
     */
    private void handlePwdLogin() {
        ThreadUtil.runOnUI(new PwdModel(FunSdk.getActivity())::onCreate);
    }

    /**
     * 第三方微信登录
     */
    private void handleWechatLogin() {
        // The auth result is sent to the server with type 11, the same value as
        // KEY_LOGIN_TYPE_WECHAT.code; an auth failure only shows msg as a toast.
        SocialFactory.auth(KEY_LOGIN_TYPE_WECHAT.code, (isSuccess, msg, jsonObject) -> {
            FunLog.d("UIManager.handleWechatLogin: {0}, {1}", isSuccess, jsonObject);
            if (isSuccess) {
                FPAccountAPI.socialLogin(11, jsonObject, new FPAccountAPI.ApiCallback<FPUser>() {
                    @Override
                    public void onResult(FPResult<FPUser> result) {
                        if (result.code == 0 && result.data != null) {
                            FunLog.d("UIManager.handleWechatLogin.socialLogin: {0}, {1}", result.code, result.data);
                            try {
                                // Closing the phone social view is best effort: a failure is
                                // logged and the login still completes.
                                SocialFactory.closeSocialView(KEY_LOGIN_TYPE_PHONE.code);
                            } catch (Throwable t) {
                                Log.w("F+Sdk", "UIManager.handleWechatLogin: closeSocialView error", t);
                            }

                            AccountManager.getInstance().loginSuccess(null, result.data);
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            CallbackManager.getInstance().callLoginAccount();
                            FunViewManager.closeAllView("fp-user-center");
                        } else if (result.code == 110011) {
                            showEmptySmCaptchaView(() -> {
                                // Passing this callback back in means a retry that again returns
                                // 110011 opens the captcha again.
                                FPAccountAPI.socialLogin(11, jsonObject, this);
                            });
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    }
                });
            } else {
                FPToast.show(msg, false);
            }
        });
    }

    /**
     * 一键登录
     */
    private void mobileLogin() {
        FunLog.d("UIManager.mobileLogin");
        boolean cnPlatform = ConfigManager.getInstance().getConfig() != null && ConfigManager.getInstance().getConfig().enableQuickLogin;
        //仅在配置开启一键登录且首次手机登录时执行
        if (SocialFactory.getSocialLogin(KEY_LOGIN_TYPE_PHONE.code) == null || !isFirstPhoneLogin || !cnPlatform) {
            // Also reached when the config is null, which counts as disabled, or when no phone
            // social plugin is registered.
            return;
        }
        // Cleared before the delayed auth, so repeated calls, even within the 500 ms delay, cannot
        // queue a second attempt; setFirstPhoneLogin(true) allows it again.
        isFirstPhoneLogin = false;
        // The Handler is bound to the main Looper, so any calling thread may run this. The auth
        // starts 500 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                SocialFactory.auth(KEY_LOGIN_TYPE_PHONE.code, (isSuccess, msg, jsonObject) -> {
                    FunLog.d("UIManager.mobileLogin.isSuccess:{0}", isSuccess);
                    if (isSuccess) {
                        // A missing loginType defaults to 0, the phone-token path; 114 and 11 hand
                        // off to the account and wechat flows, and other values are ignored.
                        final int loginType = jsonObject.optInt("loginType", 0);
                        FunLog.d("UIManager.mobileLogin.loginType:{0}", loginType);
                        switch (loginType) {
                            case 0:
                                FPAccountAPI.authloginWithPhoneToken(new FPAccountAPI.ApiCallback<FPUser>() {
                                    @Override
                                    public void onResult(FPResult<FPUser> result) {
                                        if (result.code == 0 && result.data != null) {
                                            FunLog.d("UIManager.mobileLogin.authLoginWithPhoneToken.success");
                                            AccountManager.getInstance().loginSuccess(null, result.data);
                                            CallbackManager.getInstance().setLoginAccountSuccess();
                                            CallbackManager.getInstance().callLoginAccount();
                                            FunViewManager.closeAllView("fp-user-center");
                                        } else if (result.code == 110011) {
                                            // Retries with the same token and carrier from the
                                            // auth result and with this callback, so another
                                            // 110011 opens the captcha again.
                                            showEmptySmCaptchaView(() ->
                                                    FPAccountAPI.authloginWithPhoneToken(this, jsonObject.optString("token"), jsonObject.optInt("carrier")));
                                        } else {
                                            FunLog.w("UIManager.mobileLogin.authLoginWithPhoneToken.fail");
                                            FPToast.show(result.msg, false);
                                        }
                                    }
                                }, jsonObject.optString("token"), jsonObject.optInt("carrier"));

                                break;
                            case 114:
                                handlePwdLogin();
                                break;
                            case 11:
                                handleWechatLogin();
                                break;
                            default:
                                break;
                        }
                    } else {
                        FunLog.w("UIManager.mobileLogin.auth: 一键登录失败 [{0}]", msg);
                    }
                }), 500);
    }


    public void handleLogin(int type){
        try {
            // Any null along this chain throws, is caught and logged, and leaves isShowWx as it
            // was, so the login still goes ahead.
            if (!TextUtils.isEmpty((String) FPAccountSDK.getInstance().getFpInfo().socialConfig.get("WeChat").get("appId"))) {
                isShowWx = true;
            }
        } catch (Exception e) {
            FunLog.w("UIManager.handleLogin exception", e);
        }
        // Codes other than account and wechat, including phone 101 and unknown values, fall
        // through to the phone page.
        if(type == KEY_LOGIN_TYPE_ACCOUNT.code){
            handlePwdLogin();
        }else if(type == KEY_LOGIN_TYPE_WECHAT.code){
            try {
                handleWechatLogin();
            } catch (Throwable t) {
                Log.w("F+Sdk", "UIManager.handleLogin: handleWechatLogin error", t);
            }
        }else{
            // The phone page opens first and quick login is tried on top of it; errors from the
            // wechat and quick-login flows are logged rather than thrown to the caller.
            handlePhoneLogin();
            try {
                mobileLogin();
            } catch (Throwable t) {
                Log.w("F+Sdk", "UIManager.handleLogin: mobileLogin error", t);
            }
        }
    }



    public boolean isCheck() {
        // True when setCheck(true) was called or when ConfigManager.isCnBanShu() returns true.
        return isCheck || ConfigManager.getInstance().isCnBanShu();
    }

    public boolean isFirstPhoneLogin() {
        return isFirstPhoneLogin;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public void setFirstPhoneLogin(boolean firstPhoneLogin) {
        isFirstPhoneLogin = firstPhoneLogin;
    }

    /**
     * 弹出空的界面，显示二次验证界面，验证成功后再走当前的逻辑
     *
     */
    public void showEmptySmCaptchaView(SMCaptchaManager.OnSmCaptchaListener listener) {
        // Shows a transparent, non-cancelable host view and runs the captcha inside it; on captcha
        // success the host closes before listener runs, and a null listener just closes it.
        Activity activity = FunSdk.getActivity();
        EmptyGroup emptyGroup = showEmptyView(activity);
        SMCaptchaManager.getInstance().showSmCaptcha(activity, emptyGroup, emptyGroup.getSizeAdapter(), () -> {
            emptyGroup.closeCurrentView();
            if (listener != null) {
                listener.onSuccess();
            }
        });
        // Set after the captcha is shown: from then on, a layout pass with no children closes the
        // host, so removing the captcha content also dismisses the empty view.
        emptyGroup.setEmptyCallback(new FPCallback<EmptyGroup, Void, Void>() {
            @Override
            public Void onFail(Void result) {
                return null;
            }

            @Override
            public Void onSuccess(EmptyGroup group) {
                group.closeCurrentView();
                return null;
            }
        });
    }

    /**
     * Returns the view at once, while showing it goes through ThreadUtil.runOnUI, so it may appear
     * only after this returns.
     */
    public EmptyGroup showEmptyView(Context context) {
        return new EmptyGroup(context).showView();
    }

    /**
     * Empty host in the fp-user-center group, so the closeAllView call made on login success
     * removes it as well.
     */
    public static class EmptyGroup extends FunViewGroup<EmptyGroup> {
        private static final String PAGE_ID = "fp_usercenter_empty";

        private FPCallback<EmptyGroup, Void, Void> callback;

        public EmptyGroup(Context context) {
            super(context);
            // The design size follows the orientation: 1332 by 750 in landscape and 750 by 1332 in
            // portrait.
            boolean isLandScape = DensityUtils.isLandscape(context);
            if (isLandScape) {
                super.setAxureSize(Constant.pageSize.LANDSCAPE_WIDTH, Constant.pageSize.LANDSCAPE_HEIGH);
            } else {
                super.setAxureSize(Constant.pageSize.PORTRAIT_WIDTH, Constant.pageSize.PORTRAIT_HEIGH);
            }
            setGroupAndViewId("fp-user-center", PAGE_ID);
            if (FunLanguageUtils.isLTR()) {
                setLayoutDirection(LAYOUT_DIRECTION_LTR);
            } else {
                setLayoutDirection(LAYOUT_DIRECTION_RTL);
            }
            setCancelable(false);
            // Colour 0 is fully transparent, so the page beneath stays visible.
            setBackgroundColor(0);
        }

        /**
         * Checks after each layout request; with no children and a callback set, it reports
         * onSuccess with this group.
         */
        @Override
        public void requestLayout() {
            super.requestLayout();
            if (this.getChildCount() == 0 && callback != null) {
                callback.onSuccess(this);
            }
        }

        public void setEmptyCallback(FPCallback<EmptyGroup, Void, Void> callback) {
            this.callback = callback;
        }

        public EmptyGroup showView() {
            ThreadUtil.runOnUI(() -> FunViewManager.showView(this));
            return this;
        }
    }
}
