/*
 * Shows a dimmed full-screen dialog that centres a BindEmailView and drives the email binding
 * requests behind it. Each listener call carries a binding type: type 1 submits through bind, type
 * 2 through switchBindChecked, and any other type through switchBind. Getting a code shows
 * FPLoadingView, calls the matching send API and, on success, starts a 60 second countdown on the
 * card. Result code 110011 opens a captcha and then retries the same send. The account type 102 is
 * passed to every API call and to the bind-info lookup.
 */
package com.obterex.sdk.account.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunResUtil;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.manager.APIManager;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.account.view.user_center.BindEmailView;

public class FPBindEmailView extends FPUserBaseView<FPBindEmailView> {

    /**
     * Paired with the "fp-user-center" group in the constructor to identify this dialog to
     * FunViewManager.
     */
    private static final String PAGE_ID = "fp-bind-email-dialog";

    /**
     * bindType is handed unchanged to BindEmailView; the bindingType values its listener later
     * reports choose the API path.
     */
    public FPBindEmailView(Context context, int bindType) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView(bindType);
    }

    /**
     * Assigned once in initView; the asynchronous API and timer callbacks reach the card only
     * through this field.
     */
    private BindEmailView bindEmailView;
    /**
     * Holds the timer started by the latest successful send, so onDetachedFromWindow can cancel
     * it.
     */
    private CountDownTimer countDownTimer;

    private void initView(int bindType) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Semi-transparent black scrim that fills the screen behind the centred card.
        setBackgroundColor(Color.parseColor("#90000000"));

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(layout);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Reads the user's existing binding entry for type 102 so the card can be built around it.
        // getFpUser's result is dereferenced directly, so a current user must already be loaded.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(102);
        bindEmailView = new BindEmailView(getContext(), bindType, bindInfo);
        layout.addView(bindEmailView, layoutParams);
        bindEmailView.setOnViewListener(new BindEmailView.OnViewListener() {
            @Override
            public void onGetCode(int bindingType, String email) {
                // An empty address is rejected before the loading view appears, so nothing needs
                // dismissing on this path.
                if (email.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }
                if (bindingType == 1) {
                    sendCode(false, email, 2);
                } else if (bindingType == 2) {
                    sendCode(true, email, 3);
                } else {
                    sendCode(false, email, 2);
                }
            }

            @Override
            public void onNext(int bindingType, String code, String email) {
                // Both fields must be non-empty; on rejection the button animation is stopped so
                // the user can edit the input and press again.
                if (code.isEmpty() || email.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    if (bindEmailView != null) {
                        bindEmailView.stopButtonAnimation();
                    }
                } else {
                    // Type 1 binds the typed address, type 2 only checks the code and passes no
                    // address, and other types switch the binding to the typed address.
                    if (bindingType == 1) {
                        bindAccount(email, code);
                    } else if (bindingType == 2) {
                        switchBindChecked(code);
                    } else {
                        switchBindAccount(email, code);
                    }
                }
            }

            @Override
            public void onToolbarClosed() {
                closeCurrentView();
            }
        });
    }


    /**
     * The empty string fills the slot that FPBindPhoneView uses for a country code. On success
     * AccountManager receives the returned FPUser with false, the dialog closes and a toast
     * confirms. On failure the server message is shown and the button animation is reset.
     */
    private void bindAccount(String email, String code) {
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey, 102,
                email, "", code, result -> {
                    if (result.code == 0) {
                        AccountManager.getInstance().bindActionSuccess((FPUser) result.data, false);
                        closeCurrentView();
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                    } else {
                        FPToast.show(result.msg, false);
                        if (bindEmailView != null) {
                            bindEmailView.stopButtonAnimation();
                        }
                    }
                });
    }

    /**
     * Mirrors bindAccount but calls switchBind and passes true to bindActionSuccess.
     */
    private void switchBindAccount(String email, String code) {
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey, 102,
                email, "", code, result -> {
                    if (result.code == 0) {
                        AccountManager.getInstance().bindActionSuccess((FPUser) result.data, true);
                        closeCurrentView();
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                    } else {
                        FPToast.show(result.msg, false);
                        if (bindEmailView != null) {
                            bindEmailView.stopButtonAnimation();
                        }
                    }
                });
    }

    /**
     * A passed check closes this dialog and opens a fresh one with bindType 3. If that card
     * reports type 3, its code request goes out with code type 2 and its submit goes through
     * switchBindAccount.
     */
    private void switchBindChecked(String code) {
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey, 102,
                code, result -> {
                    if (result.code == 0) {
                        closeCurrentView();
                        FPBindEmailView.showView(3);
                    } else {
                        FPToast.show(result.msg, false);
                        if (bindEmailView != null) {
                            bindEmailView.stopButtonAnimation();
                        }
                    }
                });
    }

    /**
     * The overlay is shown before the request and dismissed first thing in each callback. On
     * 110011 the captcha is shown, and its completion callback calls sendCode again with the same
     * arguments. The overlay therefore reappears for the retry, and a further 110011 repeats the
     * cycle.
     */
    private void sendCode(boolean isSwitchBind, String email, int codeType) {
        FPLoadingView.showView();
        if (isSwitchBind) {
            // Only the session key identifies the recipient on this path; email and codeType are
            // kept for the captcha retry.
            FPAccountAPI.sendCodeSession(102, codeType,
                    AccountManager.getInstance().getFpUser().sessionKey, result -> {
                        FPLoadingView.dismissView();
                        if (result.code == 0) {
                            startCountDownTimer();
                            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                        } else if (result.code == 110011) {
                            SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPBindEmailView.this, getSizeAdapter(), () -> {
                                sendCode(true, email, codeType);
                            });
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    });
        } else {
            // Sends to the typed address, with the empty string in the country-code position.
            APIManager.getInstance().sendCode(102, email, "", codeType,
                    result -> {
                        FPLoadingView.dismissView();
                        if (result.code == 0) {
                            startCountDownTimer();
                            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                        } else if (result.code == 110011) {
                            SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPBindEmailView.this, getSizeAdapter(), () -> {
                                sendCode(false, email, codeType);
                            });
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    });
        }
    }

    /**
     * Construction and display are posted to the UI thread, so this can be called from any thread,
     * including API callbacks such as the one in switchBindChecked. The parameter becomes the
     * dialog's bindType.
     */
    public static void showView(final int loginType) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPBindEmailView(FunSdk.getActivity(), loginType)));
    }

    private void startCountDownTimer() {
        // Counts down 60 seconds in 1 second ticks. l / 1000 truncates, so a tick at 59400 ms
        // shows 59 followed by the localised unit string.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                long second = l / 1000;
                if (bindEmailView != null) {
                    bindEmailView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (bindEmailView != null) {
                    bindEmailView.stopCountDown();
                }
            }
        };
        countDownTimer.start();
        // The card enters countdown state only after the timer has started, which happens only on
        // a successful send.
        if (bindEmailView != null) {
            bindEmailView.startCountDown();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
