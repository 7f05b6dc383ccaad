/*
 * Shows a full-screen login page for a known user id: the user asks the server to send a code with
 * sendCodeUid, then submits it with fpUIDLogin. initView builds a backdrop that depends on
 * orientation and puts a SessionLoginView in contentLayout. That view reports user actions through
 * onViewListener, which calls FPAccountAPI and drives the 60-second countdown. switchToLogin swaps
 * the SessionLoginView in place and wires it to the same listener. After a successful login,
 * fromType decides whether the user center opens or the verify-success flag is set.
 * closeCurrentView then stops the timer, slides the page out and, for account verification, fires
 * the verify callback.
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
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.notice.utils.AnimationUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.SessionLoginView;
import com.obterex.sdk.account.view.widget.SloganView;
import com.obterex.sdk.img_loader.ImgLoader;

public class FPSessionLoginView extends FPUserBaseView<FPLoginView> {
    private static final String PAGE_ID = "fp-session-login";
    public static final int TYPE_SESSION_LOGIN = 1;
    public static final int TYPE_ACCOUNT_VERIFY = 2;
    private FrameLayout contentLayout;
    private SessionLoginView sessionLoginView;
    /**
     * Shared with every SessionLoginView built here; switchToLogin writes defaultBindType into
     * this object, so the change persists for later rebuilds.
     */
    private final FPLoginInfo loginInfo;
    private final long fpUID;
    /**
     * Either TYPE_SESSION_LOGIN or TYPE_ACCOUNT_VERIFY as the caller passed it; any other value
     * still logs in and closes the page but triggers neither follow-up action.
     */
    private int fromType = -1;
    private final long roleID;

    public FPSessionLoginView(Context context, int fromType, long fpUID, long roleID, FPLoginInfo loginInfo) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.fromType = fromType;
        this.fpUID = fpUID;
        this.loginInfo = loginInfo;
        this.roleID = roleID;
        initView();
    }

    private void createSloganView() {
        ImageView sloganView = new ImageView(getContext());
        sloganView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (FunLanguageUtils.isLTR()) {
            sloganView.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            sloganView.setScaleType(ImageView.ScaleType.FIT_END);
        }
        // In the CN area, FIT_XY replaces the direction-based scale type chosen just above and
        // stretches the background to fill the view.
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            sloganView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        addView(sloganView);
        if (FPAccountSDK.getInstance().getFpInfo().gameArea == FPAccountAreaEnum.CN) {
            ImgLoader.load("android_asset://fp_res/fp__background_cn.png").asDrawable().autoMirrored().into(sloganView);
        } else {
            // Outside CN, a separate logo is layered over the background: 262 by 66 design units
            // converted with realSize, pinned to the bottom-start corner with margins of 40 and 25
            // units.
            ImageView logoView = new ImageView(getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getSizeAdapter().realSize(262), getSizeAdapter().realSize(66));
            ImgLoader.load("android_asset://fp_res/fp__background.png").asDrawable().autoMirrored().into(sloganView);
            lp.setMarginStart(getSizeAdapter().realSize(40));
            lp.bottomMargin = getSizeAdapter().realSize(25);
            lp.addRule(RelativeLayout.ALIGN_PARENT_START);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ImgLoader.load("android_asset://fp_res/fp__logo.png").asDrawable().into(logoView);
            addView(logoView, lp);
        }
    }

    private void initView() {
        setBackgroundColor(Color.parseColor("#000000"));
        LinearLayout contentView = new LinearLayout(getContext());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (isLandscape()) {
            // The backdrop images are added to this view before contentView, and contentView is
            // added last in initView, so it draws above them.
            createSloganView();

            // 横屏
            contentView.setOrientation(LinearLayout.HORIZONTAL);

            SloganView sloganView = new SloganView();
            View view = sloganView.create(getContext(), getSizeAdapter());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Both children have weight 1 and the same MATCH_PARENT width, so the SloganView and
            // contentLayout split the row evenly.
            params.weight = 1.0f;
            contentView.addView(view, params);
        } else {
            createPortraitSloganView();

            // 竖屏
            contentView.setOrientation(LinearLayout.VERTICAL);

            // This empty spacer shares the column height with contentLayout by the weights 4 and
            // 1, which leaves room for the portrait backdrop and its logo.
            View view = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 4f;
            contentView.addView(view, params);
            // The close button is added after the backdrop but before contentView, so contentView
            // draws above it too.
            createPortraitCloseView();
        }
        contentLayout = new FrameLayout(getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        contentView.addView(contentLayout, params);

        sessionLoginView = new SessionLoginView(getContext(), fromType, loginInfo);

        // Each new SessionLoginView needs onViewListener, or its actions reach none of the
        // handlers below; switchToLogin repeats this step for every replacement.
        sessionLoginView.setOnPwdLoginListener(onViewListener);

        contentLayout.addView(sessionLoginView);

        addView(contentView);
    }

    /**
     * Only one timer is kept; it is replaced on each successful code request, and closeCurrentView
     * cancels and clears it.
     */
    private CountDownTimer countDownTimer;

    private void startCountDownTimer() {
        // The old timer is cancelled first, so after a resend two countdowns never write to the
        // same text.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates: with 59500 ms left, this shows 59 followed by the
                // localized seconds unit.
                long second = millisUntilFinished / 1000;
                // sessionLoginView is read at every tick, so after switchToLogin the ticks update
                // the new view.
                if (null != sessionLoginView) {
                    sessionLoginView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (null != sessionLoginView) {
                    sessionLoginView.stopCountDown();
                }
            }
        };
        countDownTimer.start();
        if (null != sessionLoginView) {
            sessionLoginView.startCountDown();
        }
    }

    /**
     * Every SessionLoginView this page builds gets this same listener; its callbacks read this
     * page's fields, such as fpUID and fromType.
     */
    public SessionLoginView.OnPwdLoginListener onViewListener = new SessionLoginView.OnPwdLoginListener() {

        @Override
        public void onGetCode(int type, String phoneNumFormatStr) {
            // The loading view is dismissed when any result arrives, the captcha path included;
            // that path's retry re-enters onGetCode and shows it again.
            FPLoadingView.showView();

            FPAccountAPI.sendCodeUid(type, fpUID, 1, result -> {
                FPLoadingView.dismissView();
                if (result.code == 0) {
                    startCountDownTimer();
                    FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                } else if (result.code == 110011) {
                    // Code 110011 hands off to the captcha manager with a callback that repeats
                    // this request with the same type and phone string.
                    SMCaptchaManager.getInstance()
                            .showSmCaptcha(getContext(), FPSessionLoginView.this,
                                    getSizeAdapter(),
                                    () -> onGetCode(type, phoneNumFormatStr));
                } else {
                    FPToast.show(result.msg, false);
                }
            });
        }

        /**
         * 切换登录方式
         */
        @Override
        public void toLogin(int loginType) {
            switchToLogin(loginType);
        }

        /**
         * 登录
         */
        @Override
        public void onNext(int type, String str) {
            // Unlike onGetCode, this request shows no loading view; the failure paths that do not
            // go to the captcha stop the button animation instead.
            FPAccountAPI.fpUIDLogin(type, fpUID, str, result -> {
                if (result.code == 0) {
                    AccountManager.getInstance().loginSuccess(null, result.data);
                    if (fromType == TYPE_SESSION_LOGIN) {
                        FPUserCenterView.showView(roleID);
                    } else if (fromType == TYPE_ACCOUNT_VERIFY) {
                        // The verify flag is set before closeCurrentView runs, and
                        // closeCurrentView then calls callVerifyAccount, so that callback always
                        // sees the flag already set after a success.
                        CallbackManager.getInstance().setVerifyAccountSuccess();
                    }
                    closeCurrentView();
                } else if (result.code == 110011) {
                    SMCaptchaManager.getInstance()
                            .showSmCaptcha(getContext(), FPSessionLoginView.this,
                                    getSizeAdapter(),
                                    () -> onNext(type, str));
                } else if (result.code == 110017) {
                    FPToast.show(result.msg, false);
                    if (null != sessionLoginView) {
                        sessionLoginView.stopButtonAnimation();
                    }
                } else {
                    FPToast.show(result.msg, false);
                    if (null != sessionLoginView) {
                        sessionLoginView.stopButtonAnimation();
                    }
                }
            });
        }

        @Override
        public void onToolbarClosed() {
            // Closes every view in the fp-user-center group, which includes this page, since the
            // constructor places it in that group.
            FunViewManager.closeAllView("fp-user-center");
        }
    };

    public static void showLoginView(int fromType, long fpUID, long roleID, FPLoginInfo info) {
        // The page is built and shown on the UI thread, with the activity from FunSdk as its
        // context, then slides in from the right.
        ThreadUtil.runOnUI(() -> {
            FPSessionLoginView view = new FPSessionLoginView(FunSdk.getActivity(), fromType, fpUID, roleID, info);
            FunViewManager.showView(view);
            view.startAnimation(AnimationUtils.inFromRightAnimation());
        });
    }

    /**
     * 切换登录方式
     */
    private void switchToLogin(int loginType) {
        // The new type is stored before the replacement is constructed, because the
        // SessionLoginView constructor receives this same loginInfo.
        loginInfo.defaultBindType = loginType;
        sessionLoginView = new SessionLoginView(getContext(), fromType, loginInfo);
        // contentLayout always holds exactly one child here: initView adds one, and this method
        // removes all before adding the next, so index 0 exists.
        View v = contentLayout.getChildAt(0);
        v.startAnimation(AnimationUtils.setAlphaAnimation(1F, 0.3F));
        contentLayout.removeAllViews();
        sessionLoginView.bringToFront();
        contentLayout.addView(sessionLoginView);
        sessionLoginView.setOnPwdLoginListener(onViewListener);
        sessionLoginView.startAnimation(AnimationUtils.inFromRightAnimation());
    }


    @Override
    public void closeCurrentView() {
        // Stopping the timer keeps further ticks from reaching a view that is being removed.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        startAnimation(AnimationUtils.outToRightAnimation());
        // The removal is posted to the UI queue, so it runs after this call returns, by which time
        // the slide-out animation has already started.
        post(() -> {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(viewImpl());
            }
        });
        // This runs on every close of a verify-type page, whether or not the login succeeded.
        if (fromType == TYPE_ACCOUNT_VERIFY) {
            CallbackManager.getInstance().callVerifyAccount();
        }
    }
}
