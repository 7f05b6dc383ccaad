/*
 * Shows a full-screen page that checks an account by sending a code for a given fpUID and logging
 * in with it. initView builds a background and slogan side in landscape, or a portrait slogan and
 * close view with a spacer in portrait. It then places a VerifyAccountView in contentLayout. The
 * inner view calls back into onViewListener, which requests codes, runs the shared 60-second
 * countdown, logs in, swaps the form in switchToLogin and closes the page. fromType, set once in
 * the constructor, decides what happens after a successful login and whether closing fires the
 * verify-account callback.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountAreaEnum;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.notice.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.VerifyAccountView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPVerifyAccountView extends FPUserBaseView<FPLoginView> {

    /**
     * Values for fromType: after a successful login, 1 opens the user center for roleID and 2
     * marks the account as verified.
     */
    public static final int TYPE_SESSION_LOGIN = 1;
    public static final int TYPE_ACCOUNT_VERIFY = 2;
    private static final String PAGE_ID = "fp-session-login";
    /**
     * Passed to both the send-code request and the code login, so the code is tied to this account
     * and not to what the user typed.
     */
    private final long fpUID;

    private FrameLayout contentLayout;
    private CountDownTimer countDownTimer;
    private VerifyAccountView verifyAccountView;
    private final FPLoginInfo loginInfo;
    /**
     * Any value other than the two type constants means a successful login only records the user
     * and closes the page.
     */
    private int fromType = -1;
    private final long roleID;

    /**
     * initView must run last, because the VerifyAccountView it builds reads fromType and
     * loginInfo, and these must already be assigned.
     */
    public FPVerifyAccountView(Context mContext, int type, long fpUID, long roleID, FPLoginInfo loginInfo) {
        super(mContext);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.fromType = type;
        this.fpUID = fpUID;
        this.loginInfo = loginInfo;
        this.roleID = roleID;
        initView();
    }

    /**
     * Adds a full-size background image to this page. In the CN area the image is stretched with
     * FIT_XY and no logo is added. Elsewhere the image is aligned to the start edge for the
     * current text direction, and a 262x66 logo is pinned to the bottom-start corner, all sizes
     * passed through the size adapter.
     */
    private void createSloganView() {
        ImageView root = new ImageView(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (FunLanguageUtils.isLTR()) {
            root.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            root.setScaleType(ImageView.ScaleType.FIT_END);
        }
        // Runs after the direction check on purpose, so in the CN area FIT_XY replaces the scale
        // type chosen above.
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            root.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        addView(root);
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png").asDrawable().autoMirrored().into(root);
        } else {
            ImageView icon = new ImageView(getContext());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(262), getSizeAdapter().realSize(66));
            ImgLoader.load("android_asset://fp_res/fp__background.png").asDrawable().autoMirrored().into(root);
            params.setMarginStart(getSizeAdapter().realSize(40));
            params.bottomMargin = getSizeAdapter().realSize(25);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(icon);
            addView(icon, params);
        }
    }

    /**
     * In landscape the slogan and the content both have weight 1 and split the width in half. In
     * portrait both children use MATCH_PARENT height, so LinearLayout shares out the negative
     * leftover space by weight. The spacer (weight 4) gets about one fifth of the height and the
     * content (weight 1) about four fifths.
     */
    private void initView() {
        setBackgroundColor(Color.parseColor("#000000"));
        LinearLayout root = new LinearLayout(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (isLandscape()) {
            createSloganView();
            root.setOrientation(LinearLayout.HORIZONTAL);
            SloganView sloganView = new SloganView();
            View sloganViews = sloganView.create(getContext(), getSizeAdapter());
            LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            leftLp.weight = 1;
            root.addView(sloganViews, leftLp);
        } else {
            createPortraitSloganView();
            root.setOrientation(LinearLayout.VERTICAL);
            View space = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 4;
            root.addView(space, params);
            createPortraitCloseView();
        }
        contentLayout = new FrameLayout(getContext());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentParams.weight = 1;
        root.addView(contentLayout, contentParams);
        // The listener is attached before the view is added, so its buttons work from the first
        // frame.
        verifyAccountView = new VerifyAccountView(getContext(), fromType, loginInfo);
        verifyAccountView.setOnPwdLoginListener(onViewListener);
        contentLayout.addView(verifyAccountView);
        addView(root);
    }

    /**
     * The page is built and shown inside runOnUI, because Android views must be created and
     * attached on the main thread. The caller may be on any thread.
     */
    public static void showVerifyView(final int type, final long fpUID, final long roleID, final FPLoginInfo loginInfo) {
        ThreadUtil.runOnUI(() -> {
            FPVerifyAccountView view = new FPVerifyAccountView(FunSdk.getActivity(), type, fpUID, roleID, loginInfo);
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    /**
     * Cancels any running timer first, so a second code request restarts from 60 s instead of
     * having two timers write to the same text. Each tick divides the remaining milliseconds by
     * 1000, so 45,800 ms is shown as "45" followed by the localized seconds unit.
     */
    private void startCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                // The field is read on every tick, so after switchToLogin replaces the view, the
                // ticks go to the new instance.
                if (verifyAccountView != null) {
                    verifyAccountView.refreshCountDownText(seconds + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (verifyAccountView != null) {
                    verifyAccountView.stopCountDown();
                }
            }
        }.start();
        // Tells the form to enter its counting state, once the timer has been started.
        if (verifyAccountView != null) {
            verifyAccountView.startCountDown();
        }
    }

    /**
     * Rebuilds the form with the chosen bind type stored in the shared loginInfo. The new instance
     * needs its own listener, or its buttons would not reach this page. The running countdown is
     * left alone.
     */
    private void switchToLogin(int bindType) {
        loginInfo.defaultBindType = bindType;
        verifyAccountView = new VerifyAccountView(getContext(), fromType, loginInfo);
        contentLayout.getChildAt(0).startAnimation(AnimationUtils.setAlphaAnimation(1f, 0.3f));
        contentLayout.removeAllViews();
        verifyAccountView.bringToFront();
        contentLayout.addView(verifyAccountView);
        verifyAccountView.setOnPwdLoginListener(onViewListener);
        verifyAccountView.startAnimation(AnimationUtils.inFromRightAnimation());
    }

    /**
     * The slide-out starts at once, and removal from the parent is posted to run later. The timer
     * is cancelled so ticks stop after closing. For TYPE_ACCOUNT_VERIFY the verify callback fires
     * on every close, including after onNext has already called setVerifyAccountSuccess.
     */
    @Override
    public void closeCurrentView() {
        startAnimation(AnimationUtils.outToRightAnimation());
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (this.fromType == FPVerifyAccountView.TYPE_ACCOUNT_VERIFY) {
            CallbackManager.getInstance().callVerifyAccount();
        }
    }

    public VerifyAccountView.OnPwdLoginListener onViewListener = new VerifyAccountView.OnPwdLoginListener() {

        @Override
        public void toLogin(int bindType) {
            switchToLogin(bindType);
        }

        // The loading view is dismissed first in the callback, so every branch clears it. Code 0
        // starts the countdown. Code 110011 shows the slider captcha and, once it passes, repeats
        // this same request. Any other code shows the server message.
        @Override
        public void onGetCode(int type, String phone) {
            FPLoadingView.showView();
            FPAccountAPI.sendCodeUid(type, fpUID, 1, result -> {
                FPLoadingView.dismissView();
                if (result.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(FPVerifyAccountView.this.getContext(), FPVerifyAccountView.this, getSizeAdapter(),
                            () -> onGetCode(type, phone));
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        }

        // On code 0 the user is logged in with no role. The follow-up action depends on fromType,
        // and the page then closes. Code 110011 shows the captcha and replays the login with the
        // same code. Every other failure shows the message and stops the button's loading
        // animation, so the user can try again.
        @Override
        public void onNext(int type, String code) {
            FPAccountAPI.fpUIDLogin(type, fpUID, code, result -> {
                if (result.code == 0) {
                    AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
                    if (fromType == FPVerifyAccountView.TYPE_SESSION_LOGIN) {
                        FPUserCenterView.showView(roleID);
                    } else if (fromType == FPVerifyAccountView.TYPE_ACCOUNT_VERIFY) {
                        CallbackManager.getInstance().setVerifyAccountSuccess();
                    }
                    closeCurrentView();
                } else if (result.code == 110011) {
                    SMCaptchaManager.getInstance().showSmCaptcha(FPVerifyAccountView.this.getContext(), FPVerifyAccountView.this, getSizeAdapter(),
                            () -> onNext(type, code));
                } else if (result.code == 110017) {
                    FPToast.show(result.msg, false);
                    if (verifyAccountView != null) {
                        verifyAccountView.stopButtonAnimation();
                    }
                } else {
                    FPToast.show(result.msg, false);
                    if (verifyAccountView != null) {
                        verifyAccountView.stopButtonAnimation();
                    }
                }
            });
        }

        // Closes every page in the "fp-user-center" group, not just this one.
        @Override
        public void onToolbarClosed() {
            FunViewManager.closeAllView("fp-user-center");
        }
    };
}
