/*
 * Builds the full-screen login page of the user center and carries each login flow through to its
 * result. The constructor places a background or slogan area beside the form (landscape) or above
 * it (portrait), and a FrameLayout that holds the active form: phone code, email code, account and
 * password, or login history, chosen by the login type. switchToLogin later swaps that form. Each
 * form reports through one of the listener fields, which send codes and call the account API. On
 * success they record the user, then either report a callback and close the user-center views or
 * open the bind-role view, depending on pageType. Closing the page fires the page's callback, and
 * detaching it cancels the code countdown.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.manager.APIManager;
import com.obterex.sdk.notice.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.EmailLoginView;
import com.obterex.sdk.account.view.login.PhoneLoginView;
import com.obterex.sdk.account.view.login.PwdLoginView;
import com.obterex.sdk.account.view.login.QuickLoginView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;
import com.obterex.sdk.plugin.social.SocialFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * State below is built in the constructor; the form fields and loginType are replaced each time
 * switchToLogin runs.
 */
public class FPLoginView extends FPUserBaseView<FPLoginView> {
    /**
     * Paired with the group "fp-user-center" both to register this page and in closeView calls,
     * which close this page alone rather than the whole group.
     */
    private static final String PAGE_ID = "fp-login";

    /**
     * Chooses the success path in every login result. With 4 or 1, a success callback is set and
     * all user-center views close; with 2, the bind-role view opens. closeCurrentView uses it to
     * pick which callback to fire.
     */
    private final int pageType;
    /**
     * Type of the form on screen. loginP reads it to pick the API login type and the phone or
     * email wording, so it must match the form that calls loginP.
     */
    private int loginType;
    private final FPRole role;
    /**
     * Country-code list and default, handed unchanged to every phone form this page creates.
     */
    private List<FPConfig.CscCountry> mCscList;
    private String mDefMobileCsc;
    private FrameLayout contentLayout;
    /**
     * Each of these points at the newest form of its kind. Switching away does not clear it, so a
     * removed form stays referenced and the null checks only skip kinds never created.
     */
    private EmailLoginView emailLoginView;
    private PhoneLoginView phoneLoginView;
    private PwdLoginView pwdLoginView;
    private QuickLoginView quickLoginView;
    /**
     * historySize counts the entries still listed; deleteAccount lowers it and returns to the
     * default form when it reaches zero.
     */
    private List<LoginHistory> loginHistories;
    private int historySize = 0;
    /**
     * At most one countdown is kept here; startCountDownTimer cancels the previous one, and
     * onDetachedFromWindow cancels the last.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set only in initView, and only when the social config yields a non-empty appId.
     */
    private boolean isShowWx = false; //是否显示微信登录

    /**
     * Login types offered to the forms, copied from the config. Type 11 is dropped unless isShowWx
     * was set.
     */
    private List<Integer> mLoginSupportTypeList;

    /**
     * Fields are assigned before initView because initView reads loginType and pageType to build
     * the first form and report it.
     */
    public FPLoginView(Context context, int pageType, FPRole role, int loginType, boolean showSlogan) {
        super(context);
        this.setGroupAndViewId("fp-user-center", PAGE_ID);
        if (FunLanguageUtils.isLTR()) {
            this.setLayoutDirection(LAYOUT_DIRECTION_LTR);
        } else {
            this.setLayoutDirection(LAYOUT_DIRECTION_RTL);
        }
        this.setCancelable(true);
        this.pageType = pageType;
        this.loginType = loginType;
        this.role = role;

        // The same restore runs again in closeCurrentView, so the state is reset both when the
        // page opens and when it closes.
        handlePrivacyStyle();
        initView(showSlogan);
    }

    /**
     * 横屏创建背景
     */
    private void createSloganView() {
        Context context = getContext();
        ImageView imgBg = new ImageView(context);
        ViewGroup.LayoutParams bgParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgBg.setLayoutParams(bgParams);
        // Anchors the image to the start edge in LTR layouts and to the end edge in RTL layouts.
        if (FunLanguageUtils.isLTR()) {
            imgBg.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            imgBg.setScaleType(ImageView.ScaleType.FIT_END);
        }
        //cn使用全屏的图片
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            // This runs after the direction choice, so for the CN area it overrides that choice
            // and stretches the image over the whole view.
            imgBg.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // Added to this view before initView adds its LinearLayout, so the image lies underneath
        // the slogan and form.
        this.addView(imgBg);

        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png").asDrawable().autoMirrored().into(imgBg);
        } else {
            ImgLoader.load("android_asset://fp_res/fp__background.png").asDrawable().autoMirrored().into(imgBg);
            // fp logo
            ImageView imgLogo = new ImageView(context);
            // The logo is 262 by 66 design units with margins of 40 at the start and 25 at the
            // bottom, all scaled by the size adapter and pinned to the bottom start corner.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    getSizeAdapter().realSize(262),
                    getSizeAdapter().realSize(66));
            layoutParams.setMarginStart(getSizeAdapter().realSize(40));
            layoutParams.bottomMargin = getSizeAdapter().realSize(25);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            this.addView(imgLogo, layoutParams);
            ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(imgLogo);
        }
    }

    private void handlePrivacyStyle() {
        FPAccountSDK.getInstance().getFpInfo().restoreAgreePrivacy();
    }

    private void initView(boolean showSlogan) {
        // Black fill shows wherever the background image leaves space, for example beside a
        // FIT_START image narrower than the view.
        this.setBackgroundColor(Color.parseColor("#000000"));

        LinearLayout linearLayout = new LinearLayout(this.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        //横竖屏适配
        if (isLandscape()) {
            // 横屏
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            //创建背景
            createSloganView();
            // When showSlogan is false, an empty View keeps the same share of the row, so the form
            // stays the same width either way.
            View sloganView;
            if (showSlogan) {
                sloganView = new SloganView().create(getContext(), getSizeAdapter());
            } else {
                sloganView = new View(getContext());
            }
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Equal weights against the form container's weight 1 split the landscape width in
            // half.
            layoutParams1.weight = 1;
            linearLayout.addView(sloganView, layoutParams1);
        } else {
            // 竖屏
            createPortraitSloganView();
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            View sloganView = new View(getContext());
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Both children are MATCH_PARENT, so LinearLayout hands out the negative leftover
            // space by weight, and the larger weight gets the smaller share. With height H, this
            // spacer ends near H/5 and the form container near 4H/5.
            layoutParams1.weight = 4;
            linearLayout.addView(sloganView, layoutParams1);
            //创建关闭
            createPortraitCloseView();
        }
        // Host for a single form; switchToLogin relies on its child 0 being the form it replaces.
        contentLayout = new FrameLayout(this.getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.weight = 1;
        linearLayout.addView(contentLayout, layoutParams2);
        // Any Throwable from a missing config entry is only logged and leaves isShowWx false, so
        // type 11 is later removed.
        try {
            String appId = FunJson.optString(FPAccountSDK.getInstance().getFpInfo().socialConfig.get("WeChat"), "appId");
            if (!TextUtils.isEmpty(appId)) {
                isShowWx = true;
            }
        } catch (Throwable ee) {
            Log.w("F+Sdk", "FPLoginView.initView, get wechat appId error", ee);
        }

        mDefMobileCsc = ConfigManager.getInstance().getConfig().defaultMobileCsc;
        mCscList = new ArrayList<>();

        try {
            // Copies into the page's own list so the forms never hold the config's list. If
            // wrapping fails, the catch falls back to a direct copy.
            List<FPConfig.CscCountry> list = Collections.synchronizedList(ConfigManager.getInstance().getConfig().getCscList());
            mCscList.addAll(list);
        } catch (Exception e) {
            Log.d("F+Sdk", "FPLoginView.initView get csc list error", e);
            mCscList.addAll(ConfigManager.getInstance().getConfig().getCscList());
        }

        mLoginSupportTypeList = new ArrayList<>();
        try {
            // Same copy-with-fallback as the country list, for the supported login types.
            List<Integer> list = Collections.synchronizedList(ConfigManager.getInstance().getConfig().loginSupportTypeList);
            mLoginSupportTypeList.addAll(list);
        } catch (Exception e) {
            Log.d("F+Sdk", "FPLoginView.initView get support list error", e);
            mLoginSupportTypeList.addAll(ConfigManager.getInstance().getConfig().loginSupportTypeList);
        }

        // Type 11 stays only when the config listed it and an appId was found. Integer.valueOf
        // makes this remove(Object) rather than remove(int index), and removing an absent value
        // changes nothing.
        if (!isShowWx || !mLoginSupportTypeList.contains(11)) {
            mLoginSupportTypeList.remove(Integer.valueOf(11));
        }

        FunLog.d("FPLoginView.initView.mLoginSupportTypeList: {0}", mLoginSupportTypeList);

        // A loginType not matching any case adds no form, but the layout is still added below.
        try {
            switch (loginType) {
                case 101://手机号
                    phoneLoginView = new PhoneLoginView(getContext(), mDefMobileCsc, mCscList, mLoginSupportTypeList);
                    phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);
                    contentLayout.addView(phoneLoginView);
                    // showLogin and clickLogin share the labels "phone", "mail", "code" and
                    // "session" for the four forms.
                    FunBiUtils.showLogin("phone", pageType);
                    break;
                case 102://邮箱
                    emailLoginView = new EmailLoginView(getContext(), mLoginSupportTypeList);
                    emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                    contentLayout.addView(emailLoginView);
                    FunBiUtils.showLogin("mail", pageType);
                    break;
                case 114://账号密码
                    pwdLoginView = new PwdLoginView(getContext(), mLoginSupportTypeList);
                    pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                    contentLayout.addView(pwdLoginView);
                    FunBiUtils.showLogin("code", pageType);
                    break;
                case 10086://历史记录
                    // If history is null, historySize stays 0 and the quick-login form receives
                    // null.
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    if (loginHistories != null) {
                        historySize = loginHistories.size();
                    }
                    quickLoginView = new QuickLoginView(getContext(), loginHistories);
                    quickLoginView.setOnViewListener(onViewListener);
                    contentLayout.addView(quickLoginView);
                    FunBiUtils.showLogin("session", pageType);
                    break;
            }
            // Added only after the form was built; on a throw the page is closed instead, which
            // also fires the pageType callback so the caller still gets an answer.
            this.addView(linearLayout);
        } catch (Throwable e) {
            Log.w("F+Sdk", "FPLoginView.initView error", e);
            // 异常
            this.closeCurrentView();
        }
    }

    /**
     * Builds the page with the SDK's activity, shows it and starts its slide-in from the right,
     * all inside ThreadUtil.runOnUI.
     */
    public static void showLoginView(int pageType, FPRole role, int loginType, boolean showSlogan) {
        ThreadUtil.runOnUI(() -> {
            FPLoginView loginView = new FPLoginView(FunSdk.getActivity(), pageType, role, loginType, showSlogan);
            FunViewManager.showView(loginView);
            loginView.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    /**
     * 启动倒计时
     *
     * @param loginType 登陆类型 101手机号 102邮箱
     */
    private void startCountDownTimer(int loginType) {
        // Cancelling first keeps a resend from leaving two timers writing to the same countdown
        // text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Runs 60 seconds in total with a tick every second.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down: 42,700 ms shows as "42" followed by the
                // localized unit string.
                long second = millisUntilFinished / 1000;
                // This loginType is the parameter, not the field, so the timer keeps driving the
                // form it was started for even if switchToLogin changes the field.
                if (loginType == 101 && phoneLoginView != null) {
                    phoneLoginView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
                if (loginType == 102 && emailLoginView != null) {
                    emailLoginView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (loginType == 101 && phoneLoginView != null) {
                    phoneLoginView.stopCountDown();
                }
                if (loginType == 102 && emailLoginView != null) {
                    emailLoginView.stopCountDown();
                }
            }
        };
        // Called only from the portrait send-code paths; landscape opens a separate verify-code
        // view instead.
        countDownTimer.start();
        if (loginType == 101 && phoneLoginView != null) {
            phoneLoginView.startCountDown();
        }
        if (loginType == 102 && emailLoginView != null) {
            emailLoginView.startCountDown();
        }
    }

    /**
     * 切换登陆类型
     *
     * @param loginType 目标登陆类型
     */
    private void switchToLogin(int loginType) {
        // With no config, nothing changes: loginType stays as it was and the current form stays.
        if (ConfigManager.getInstance().getConfig() == null) {
            return;
        }

        // Stored before dispatch, except for 11, which changes no form: the form on screen keeps its
        // type, which later loginP calls read.
        if (loginType != 11) {
            this.loginType = loginType;
        }
        FunLog.d("FPLoginView.switchToLogin.type: {0}", loginType);
        switch (loginType) {
            case 11:  //微信登录
                try {
                    this.wechatLogin();
                } catch (Throwable ee) {
                    Log.w("F+Sdk", "FPLoginView.switchToLogin: wechat login error", ee);
                }
                break;
            case 101://切换到手机号
                phoneLoginView = new PhoneLoginView(getContext(), mDefMobileCsc, mCscList, mLoginSupportTypeList);
                // Requires a form already in contentLayout; child 0 is the outgoing form, faded
                // just before removeAllViews drops it.
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                contentLayout.removeAllViews();
                phoneLoginView.bringToFront();
                contentLayout.addView(phoneLoginView);
                phoneLoginView.setOnPhoneLoginListener(onPhoneLoginListener);
                // The phone form slides in only in landscape, while the email, password and
                // history forms always slide in.
                if (isLandscape()) {
                    phoneLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                }
                FunBiUtils.showLogin("phone", pageType);
                break;
            case 102://切换到邮箱
                emailLoginView = new EmailLoginView(getContext(), mLoginSupportTypeList);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                contentLayout.removeAllViews();
                contentLayout.addView(emailLoginView);
                emailLoginView.setOnEmailLoginListener(onEmailLoginListener);
                emailLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("mail", pageType);
                break;
            case 114://切换到账号密码
                pwdLoginView = new PwdLoginView(getContext(), mLoginSupportTypeList);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                contentLayout.removeAllViews();
                contentLayout.addView(pwdLoginView);
                pwdLoginView.setOnPwdLoginListener(onPwdLoginListener);
                pwdLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("code", pageType);
                break;
            case 10086://切换到历史记录页
                // History is fetched only the first time; afterward the same list and the current
                // historySize are reused.
                if (loginHistories == null) {
                    loginHistories = AccountManager.getInstance().getLoginHistory();
                    historySize = loginHistories.size();
                }
                quickLoginView = new QuickLoginView(getContext(), loginHistories);
                contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1, 0));
                contentLayout.removeAllViews();
                contentLayout.addView(quickLoginView);
                quickLoginView.setOnViewListener(onViewListener);
                quickLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
                FunBiUtils.showLogin("session", pageType);
                break;
        }
    }

    /**
     * 微信登录
     */
    private void wechatLogin() {
        // The loading view covers only the social auth step and is dismissed before the login
        // request is sent.
        FPLoadingView.showView();
        SocialFactory.auth(11, (authSuccess, msg, data) -> {
            FPLoadingView.dismissView();
            FunLog.d("FPLoginView.wechatLogin.authResult: {0}, msg:{1} data:{2}", authSuccess, msg, data);
            if (authSuccess) {
                // Sends the auth data from the social login to the account API as type 11.
                FPAccountAPI.socialLogin(11, data, result -> {
                    if (result.code == 0) {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        switch (pageType) {
                            case 4:
                                CallbackManager.getInstance().setLoginAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            case 2:
                                FunViewManager.closeView("fp-user-center", PAGE_ID);
                                // For page type 2 this path closes this page before opening bind
                                // role; the code and password paths leave it open.
                                FPBindRoleView.showView();
                                FunBiUtils.showBind(String.valueOf(((FPUser) result.data).fpUid), "wechat", role.nickName);
                                break;
                            case 1:
                                CallbackManager.getInstance().setSwitchAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                        }
                        // Success is reported for any pageType, including values that match no
                        // case above.
                        FunBiUtils.clickLogin(String.valueOf(((FPUser) result.data).fpUid), "wechat", pageType, "success", "");
                    } else if (result.code == 110011) {
                        // After the captcha, wechatLogin restarts from social auth, not only the
                        // account request.
                        SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPLoginView.this, this.getSizeAdapter(), this::wechatLogin);
                        FunBiUtils.clickLogin("", "wechat", pageType, "fail", result.msg);
                    } else if (result.code == 110017) {
                        FPToast.show(result.msg, false);
                        // Code 110017 shows the message and closes only this page, without a
                        // clickLogin report.
                        FunViewManager.closeView("fp-user-center", PAGE_ID);
                    } else {
                        FPToast.show(result.msg, false);
                        FunBiUtils.clickLogin("", "wechat", pageType, "fail", result.msg);
                    }
                });
            } else {
                // A failed social auth only shows its message and sends no clickLogin report.
                FPToast.show(msg, false);
            }
        });
    }

    @Override
    public void closeCurrentView() {
        // Slides the page out to the right, then detaches it in a posted task that removes
        // viewImpl() from whatever ViewGroup parent it has by then.
        this.startAnimation(AnimationUtils.outToRightAnimation());
        this.post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this.viewImpl());
            }
        });
        // Fires the caller's callback for page types 4, 2 and 1; any other pageType gets none.
        switch (pageType) {
            case 4:
                CallbackManager.getInstance().callLoginAccount();
                break;
            case 2:
                CallbackManager.getInstance().callBindRole();
                break;
            case 1:
                CallbackManager.getInstance().callSwitchAccount();
                break;
        }

        FPAccountSDK.getInstance().getFpInfo().restoreAgreePrivacy();
    }

    /**
     * Shared by the phone and email forms. Empty input shows a message chosen by loginType (101
     * gives the phone wording, anything else the email wording) and stops both forms' button
     * animations, since either may be the caller.
     */
    public void loginP(String mobileCsc, String account, String verifyCode) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(verifyCode)) {
            if (TextUtils.isEmpty(account)) {
                FPToast.show(FunResUtil.getString(loginType == 101 ? "fp_account_ui__phone_format_error" : "fp_account_ui__email_format_error"), false);
            } else if (TextUtils.isEmpty(verifyCode)) {
                FPToast.show(FunResUtil.getString("fp_account_ui__input_verify_code"), false);
            }
            if (phoneLoginView != null) {
                phoneLoginView.stopButtonAnimation();
            }
            if (emailLoginView != null) {
                emailLoginView.stopButtonAnimation();
            }
            return;
        }

        // The email form passes "" as the country code, so only phone logins carry one.
        FPAccountAPI.login(loginType, account, mobileCsc, verifyCode, result -> {
            if (phoneLoginView != null) {
                phoneLoginView.stopButtonAnimation();
            }
            if (emailLoginView != null) {
                emailLoginView.stopButtonAnimation();
            }
            if (result.code == 0) {
                AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                switch (pageType) {
                    case 4:
                        CallbackManager.getInstance().setLoginAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                        break;
                    case 2:
                        // Page type 2 opens bind role while this page stays open underneath.
                        FPBindRoleView.showView();
                        FunBiUtils.showBind(String.valueOf(((FPUser) result.data).fpUid), loginType == 101 ? "phone" : "mail", role.nickName);
                        break;
                    case 1:
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                        break;
                }
                FunBiUtils.clickLogin(String.valueOf(((FPUser) result.data).fpUid), loginType == 101 ? "phone" : "mail", pageType, "success", "");
            } else if (result.code == 110011) {
                // The captcha retry calls loginP again with the same values, so validation and the
                // request both repeat.
                SMCaptchaManager.getInstance().showSmCaptcha(this.getContext(), FPLoginView.this, this.getSizeAdapter(), () -> {
                    loginP(mobileCsc, account, verifyCode);
                });
                FunBiUtils.clickLogin("", loginType == 101 ? "phone" : "mail", pageType, "fail", result.msg);
            } else if (result.code == 110017) {
                FPToast.show(result.msg, false);
                // Closes only this page; no clickLogin report is sent for this code.
                FunViewManager.closeView("fp-user-center", PAGE_ID);
            } else {
                FPToast.show(result.msg, false);
                FunBiUtils.clickLogin("", loginType == 101 ? "phone" : "mail", pageType, "fail", result.msg);
            }
        });
    }


    /**
     * Routes the phone form's actions: sending a code, logging in with it, closing, and switching
     * type.
     */
    private final PhoneLoginView.OnPhoneLoginListener onPhoneLoginListener = new PhoneLoginView.OnPhoneLoginListener() {
        @Override
        public void login(String mobileCsc, String account, String verifyCode) {
            loginP(mobileCsc, account, verifyCode);
        }

        @Override
        public void onNext(String mobileCsc, String account) {
            // Only emptiness is checked here; any format check is left to the code request.
            if (account.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__phone_format_error"), false);
                if (phoneLoginView != null) {
                    phoneLoginView.stopButtonAnimation();
                }
                return;
            }
            FPLoadingView.showView();
            // 101: 手机验证码, 1: 登录用途
            APIManager.getInstance().sendCode(101,
                    account, mobileCsc, 1, !isLandscape(), result -> {
                        FPLoadingView.dismissView();
                        if (result.code == 0) {
                            if (phoneLoginView != null) {
                                phoneLoginView.stopButtonAnimation();
                            }
                            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                            // Landscape moves code entry to FPVerifyCodeView; portrait keeps the
                            // phone form and counts down in it.
                            if(isLandscape()){
                                FPVerifyCodeView.showView(pageType, role, 101, account, mobileCsc, 1);
                            }else {
                                startCountDownTimer(101);
                            }
                        } else if (result.code == 110011) {
                            // After the captcha, onNext runs again with the same country code and
                            // number, showing the loading view again.
                            SMCaptchaManager.getInstance().showSmCaptcha(FPLoginView.this.getContext(), FPLoginView.this, FPLoginView.this.getSizeAdapter(), () -> onNext(mobileCsc, account));
                        } else {
                            FPToast.show(result.msg, false);
                            if (phoneLoginView != null) {
                                phoneLoginView.stopButtonAnimation();
                            }
                        }
                    });
        }

        @Override
        public void onToolbarClosed() {
            // Closes every view in the user-center group, not just this page.
            FunViewManager.closeAllView("fp-user-center");
        }

        @Override
        public void toLogin(int loginType) {
            // Type 11 starts the social login here without replacing the form.
            switchToLogin(loginType);
        }
    };

    private final EmailLoginView.OnEmailLoginListener onEmailLoginListener = new EmailLoginView.OnEmailLoginListener() {
        @Override
        public void login(String mailSafe, String verifyCode) {
            // No country code is sent for email logins.
            loginP("", mailSafe, verifyCode);
        }

        @Override
        public void onNext(String emailAccount) {
            // Empty input stops only the email form's button animation before returning.
            if (emailAccount.isEmpty()) {
                FPToast.show(FunResUtil.getString("fp_account_ui__email_format_error"), false);
                if (emailLoginView != null) {
                    emailLoginView.stopButtonAnimation();
                }
                return;
            }
            // 102: 邮箱验证码, 1: 登录用途
            APIManager.getInstance().sendCode(102,
                    emailAccount, "", 1, !isLandscape(), result -> {
                        if (result.code == 0) {
                            if (emailLoginView != null) {
                                emailLoginView.stopButtonAnimation();
                            }
                            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                            if(isLandscape()){
                                // Mirrors the phone path: landscape opens the verify-code view for
                                // type 102, and portrait starts the in-form countdown.
                                FPVerifyCodeView.showView(pageType, role, 102, emailAccount, "", 1);
                            }else {
                                startCountDownTimer(102);
                            }
                        } else if (result.code == 110011) {
                            // Retries the code request with the same address after the captcha.
                            SMCaptchaManager.getInstance().showSmCaptcha(FPLoginView.this.getContext(), FPLoginView.this, FPLoginView.this.getSizeAdapter(), () -> onNext(emailAccount));
                        } else {
                            FPToast.show(result.msg, false);
                            if (emailLoginView != null) {
                                emailLoginView.stopButtonAnimation();
                            }
                        }
                    });
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }

        @Override
        public void toLogin(int loginType) {
            switchToLogin(loginType);
        }
    };

    private final PwdLoginView.OnPwdLoginListener onPwdLoginListener = new PwdLoginView.OnPwdLoginListener() {
        @Override
        public void onNext(String account, String pwd) {
            // Both the account and the password are required; either one empty shows a single
            // combined message.
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                FPToast.show(FunResUtil.getString("fp_account_ui__username_pwd_error"), false);
                if (pwdLoginView != null) {
                    pwdLoginView.stopButtonAnimation();
                }
                return;
            }
            FPAccountAPI.loginPwd(account, pwd, result -> {
                if (result.code == 0) {
                    // The button animation stops on success and on the error codes, but on the
                    // captcha path it keeps running until the retried onNext returns.
                    if (pwdLoginView != null) {
                        pwdLoginView.stopButtonAnimation();
                    }
                    AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                    switch (pageType) {
                        case 4:
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                            break;
                        case 2:
                            FPBindRoleView.showView();
                            FunBiUtils.showBind(String.valueOf(((FPUser) result.data).fpUid), "code", role.nickName);
                            break;
                        case 1:
                            CallbackManager.getInstance().setSwitchAccountSuccess();
                            FunViewManager.closeAllView("fp-user-center");
                            break;
                    }
                    FunBiUtils.clickLogin(String.valueOf(((FPUser) result.data).fpUid), "code", pageType, "success", "");
                } else if (result.code == 110011) {
                    // After the captcha, onNext runs again with the same account and password.
                    SMCaptchaManager.getInstance().showSmCaptcha(FPLoginView.this.getContext(), FPLoginView.this, FPLoginView.this.getSizeAdapter(), () -> onNext(account, pwd));
                    FunBiUtils.clickLogin("", "code", pageType, "fail", result.msg);
                } else if (result.code == 110017) {
                    // For this form, code 110017 only shows the message; the page stays open,
                    // unlike in the other flows.
                    FPToast.show(result.msg, false);
                    if (pwdLoginView != null) {
                        pwdLoginView.stopButtonAnimation();
                    }
                } else {
                    FPToast.show(result.msg, false);
                    if (pwdLoginView != null) {
                        pwdLoginView.stopButtonAnimation();
                    }
                    FunBiUtils.clickLogin("", "code", pageType, "fail", result.msg);
                }
            });
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }

        @Override
        public void toLogin(int loginType) {
            switchToLogin(loginType);
        }
    };

    private final QuickLoginView.OnViewListener onViewListener = new QuickLoginView.OnViewListener() {
        @Override
        public void deleteAccount(long fpUid) {
            // The count falls before the delete call. For example, with two entries, the first
            // delete leaves 1 and the second reaches 0 and switches to the default login type.
            historySize--;
            AccountManager.getInstance().deleteHistoryAccount(fpUid);
            if (historySize == 0) { //删除完所有记录，切回默认登录
                switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
            }
        }

        @Override
        public void onNewAccount() {
            // Leaves the history list for the form of the config's default login type.
            switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
        }

        @Override
        public void onSelectLogin(LoginHistory history) {
            // Logs in again with the type and session stored in the chosen history entry.
            FPAccountAPI.sessionLogin(history.type, history.session, result -> {
                if (result.code == 0) {
                    // Page types 3 and 1 both report a switch-account success, and 4 reports a
                    // login-account success. Every other type goes to the bind-role view.
                    if (pageType == 4) {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        CallbackManager.getInstance().setLoginAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if (pageType == 3) {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else if (pageType == 1) {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        CallbackManager.getInstance().setSwitchAccountSuccess();
                        FunViewManager.closeAllView("fp-user-center");
                    } else {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        FPBindRoleView.showView();
                        FunBiUtils.showBind(String.valueOf(((FPUser) result.data).fpUid), "session", role.nickName);
                    }
                } else if (result.code == 110002) {
                    switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                    FPToast.show(result.msg, false);
                } else if (result.code == 110017) {
                    switchToLogin(ConfigManager.getInstance().getDefaultLoginType());
                    FPToast.show(result.msg, false);
                } else {
                    FPToast.show(result.msg, false);
                }
                // Reported for every result, using the uid from the history entry rather than from
                // the result, and labelled "success" only for code 0.
                FunBiUtils.clickLogin(String.valueOf(history.fpUid), "session", pageType, result.code == 0 ? "success" : "fail", result.msg);
            });
        }

        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // The timer is cancelled here so its ticks stop writing to forms after the page has left
        // the window.
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
