/*
 * Shows a page where the user enters the code sent to a phone number or mail address and logs in
 * with it. The constructor builds the layout and starts a 60-second countdown at once. The
 * InputCodeView listener submits the code with FPAccountAPI.login, and on success pageType picks
 * the follow-up: switch account, bind role or plain login. Resending is allowed only after the
 * countdown has finished, through sendCode, which restarts it. The timer is cancelled when the
 * page leaves the window.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunBiUtils;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.manager.APIManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.login.InputCodeView;

public class FPVerifyCodeView extends FPUserBaseView<FPVerifyCodeView> {

    private static final String PAGE_ID = "fp-verify-code";
    private CountDownTimer countDownTimer;
    private InputCodeView inputCodeView;
    /**
     * Only 1, 2 and 4 have follow-up actions. Any other value still logs in and reports the click,
     * but leaves the pages open.
     */
    private final int pageType;
    /**
     * Gates resending, and is flipped by the timer's onFinish and reset by startCountDownTimer.
     */
    private boolean isCountDownFinish = false;


    /**
     * The countdown starts as soon as the page is built, so the resend link stays locked for the
     * first 60 s.
     */
    public FPVerifyCodeView(Context context, int type, FPRole role, int loginType, String content, String csc, int bindType) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        this.pageType = type;
        initView(role, loginType, content, csc, bindType);
        startCountDownTimer();
    }

    private void initView(FPRole role, int loginType, String content, String csc, int bindType) {
        LinearLayout root = new LinearLayout(getContext());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // In landscape a blank view with weight 1 sits beside the input, which also has weight 1,
        // so the input fills the right half.
        if (isLandscape()) {
            root.setOrientation(LinearLayout.HORIZONTAL);
            View view = new View(getContext());
            LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            leftLp.weight = 1;
            root.addView(view, leftLp);
        } else {
            createPortraitSloganView();
            root.setOrientation(LinearLayout.VERTICAL);
            View space = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 4;
            root.addView(space, params);
            createPortraitCloseView();
        }
        inputCodeView = new InputCodeView(getContext(), loginType, content);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        contentParams.weight = 1;
        root.addView(inputCodeView, contentParams);
        inputCodeView.setOnViewListener(new InputCodeView.OnViewListener() {
            @Override
            public void onNext(String code) {
                // Sends the entered code together with the same loginType, content and csc that
                // this page was opened with.
                FPAccountAPI.login(loginType, content, csc, code, result -> {
                    if (result.code == 0) {
                        AccountManager.getInstance().loginSuccess(role, (FPUser) result.data);
                        switch (pageType) {
                            case 1:
                                CallbackManager.getInstance().setSwitchAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            // Closes only this page and opens the bind-role page. This branch
                            // reads role.nickName, so the caller must pass a non-null role when
                            // pageType is 2.
                            case 2:
                                FunViewManager.closeView("fp-user-center", FPVerifyCodeView.PAGE_ID);
                                FPBindRoleView.showView();
                                // loginType 101 is reported as "phone" and any other value as
                                // "mail", both here and in the reports below.
                                FunBiUtils.showBind(((FPUser) result.data).fpUid + "", loginType == 101 ? "phone" : "mail", role.nickName);
                                break;
                            case 4:
                                CallbackManager.getInstance().setLoginAccountSuccess();
                                FunViewManager.closeAllView("fp-user-center");
                                break;
                            default:
                                break;
                        }
                        // The success report runs for every pageType, after the page-specific
                        // action.
                        FunBiUtils.clickLogin(((FPUser) result.data).fpUid + "", loginType == 101 ? "phone" : "mail", pageType, "success", "");
                    } else if (result.code == 110011) {
                        // After the captcha passes, the same code is submitted again. The failure
                        // is reported right away, before the retry.
                        SMCaptchaManager.getInstance().showSmCaptcha(FPVerifyCodeView.this.getContext(), FPVerifyCodeView.this, getSizeAdapter(),
                                () -> onNext(code));
                        FunBiUtils.clickLogin("", loginType == 101 ? "phone" : "mail", pageType, "fail", result.msg);
                    } else if (result.code == 110017) {
                        FPToast.show(result.msg, false);
                        FunViewManager.closeView("fp-user-center", FPVerifyCodeView.PAGE_ID);
                    } else {
                        FPToast.show(result.msg, false);
                        FunBiUtils.clickLogin("", loginType == 101 ? "phone" : "mail", pageType, "fail", result.msg);
                    }
                });
            }

            @Override
            public void onTimeViewClick() {
                if (isCountDownFinish) {
                    FPLoadingView.showView();
                    sendCode(loginType, content, csc, bindType);
                }
            }

            @Override
            public void onBack() {
                FunViewManager.closeView("fp-user-center", FPVerifyCodeView.PAGE_ID);
            }

            @Override
            public void onToolbarClosed() {
                FunViewManager.closeAllView("fp-user-center");
            }
        });
        addView(root);
    }

    /**
     * Code 0 restarts the countdown, which locks resending again. Code 110011 runs the captcha and
     * then calls sendCode with the same arguments. Other codes show the message and leave the link
     * ready to resend.
     */
    private void sendCode(final int loginType, final String content, String csc, int bindType) {
        APIManager.getInstance().sendCode(loginType, content, csc, bindType, result -> {
            FPLoadingView.dismissView();
            if (result.code == 0) {
                startCountDownTimer();
                FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
            } else if (result.code == 110011) {
                SMCaptchaManager.getInstance().showSmCaptcha(getContext(), this, getSizeAdapter(),
                        () -> sendCode(loginType, content, csc, bindType));
            } else {
                FPToast.show(result.msg, false);
            }
        });
    }

    public static void showView(final int pageType, final FPRole role,
                                final int loginType, final String content, final String csc, int bindType) {
        ThreadUtil.runOnUI(() -> {
            FPVerifyCodeView view = new FPVerifyCodeView(FunSdk.getActivity(), pageType, role, loginType, content, csc, bindType);
            FunViewManager.showView(view);
        });
    }

    /**
     * The previous timer is not cancelled here. On the paths shown, a new timer starts only from
     * the constructor or after a resend that isCountDownFinish allowed, so the old one has already
     * finished. Ticks show whole seconds, for example 12,300 ms becomes "12" followed by the
     * seconds unit.
     */
    private void startCountDownTimer() {
        isCountDownFinish = false;
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                if (inputCodeView != null) {
                    inputCodeView.refreshCountDownText(seconds + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                // Setting the flag first makes the very next tap on the timer text send a new
                // code. The text changes to the send-again label at the same time.
                isCountDownFinish = true;
                countDownTimer.cancel();
                inputCodeView.refreshCountDownText(FunResUtil.getString("fp_account_ui__send_code_again"));
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
