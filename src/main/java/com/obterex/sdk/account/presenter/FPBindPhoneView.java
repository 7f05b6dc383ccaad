/*
 * Shows a dimmed full-screen dialog that centres a BindPhoneView and runs the phone binding
 * requests for account type 101. The card's listener supplies a binding type, a country code and
 * the phone number, plus the verification code on submit. Type 1 submits through bind, type 2
 * through switchBindChecked, and other types through switchBind. Getting a code shows
 * FPLoadingView and picks the session or number-based send API. On success it starts a 60 second
 * countdown; on code 110011 it shows a captcha before retrying the same send.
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
import com.obterex.sdk.account.view.user_center.BindPhoneView;

public class FPBindPhoneView extends FPUserBaseView<FPBindPhoneView> {

    /**
     * Combined with the "fp-user-center" group in the constructor to identify this dialog.
     */
    private static final String PAGE_ID = "fp-bind-phone-dialog";

    /**
     * bindType goes straight to BindPhoneView; the bindingType values later reported by its
     * listener choose the API path.
     */
    public FPBindPhoneView(Context context, int bindType) {
        super(context);
        setGroupAndViewId("fp-user-center", PAGE_ID);
        setCancelable(true);
        initView(bindType);
    }

    private BindPhoneView bindPhoneView;
    /**
     * Timer from the latest successful send, cancelled when the dialog detaches.
     */
    private CountDownTimer countDownTimer;

    private void initView(int bindType) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.parseColor("#90000000"));

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(layout);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Looks up the existing binding entry under type 101 for the card. A current user is
        // required, since getFpUser's result is dereferenced directly.
        FPUser.BindInfo bindInfo = AccountManager.getInstance().getFpUser().getBindInfo(101);
        bindPhoneView = new BindPhoneView(getContext(), bindType, bindInfo);
        layout.addView(bindPhoneView, layoutParams);
        bindPhoneView.setOnViewListener(new BindPhoneView.OnViewListener() {
            @Override
            public void onGetCode(int bindingType, String code, String phone) {
                // Only the phone number is checked; an empty country code passes through to the
                // send call.
                if (phone.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    return;
                }
                // Type 2 uses the session endpoint with code type 3 and does not send the number
                // or country code. All other types send to the typed number with code type 2: for
                // example, type 1 with country code "44" and phone "7000" calls sendCode(false,
                // "7000", "44", 2).
                if (bindingType == 1) {
                    sendCode(false, phone, code, 2);
                } else if (bindingType == 2) {
                    sendCode(true, phone, code, 3);
                } else {
                    sendCode(false, phone, code, 2);
                }
            }

            @Override
            public void onNext(int bindingType, String code, String phone, String captcha) {
                // The phone and the verification code must be non-empty, while the country code is
                // not checked. A rejection resets the button animation so the user can retry.
                if (phone.isEmpty() || captcha.isEmpty()) {
                    FPToast.show(FunResUtil.getString("fp_account_ui__input_empty_tips"), false);
                    if (bindPhoneView != null) {
                        bindPhoneView.stopButtonAnimation();
                    }
                } else {
                    // The listener's captcha is the verification code and its code is the country
                    // code. bindAccount and switchBindAccount therefore receive them in the order
                    // verification code, phone, country code.
                    if (bindingType == 1) {
                        bindAccount(captcha, phone, code);
                    } else if (bindingType == 2) {
                        switchBindChecked(captcha);
                    } else {
                        switchBindAccount(captcha, phone, code);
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
     * Here code holds the verification code and countryCode holds the country code from the card.
     * Success hands the returned FPUser to AccountManager with false, closes the dialog and shows
     * a toast. Failure shows the server message and resets the button.
     */
    private void bindAccount(String code, String phone, String countryCode) {
        FPAccountAPI.bind(AccountManager.getInstance().getFpUser().sessionKey, 101,
                phone, countryCode, code, result -> {
                    if (result.code == 0) {
                        AccountManager.getInstance().bindActionSuccess((FPUser) result.data, false);
                        closeCurrentView();
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                    } else {
                        FPToast.show(result.msg, false);
                        if (bindPhoneView != null) {
                            bindPhoneView.stopButtonAnimation();
                        }
                    }
                });
    }

    /**
     * Same as bindAccount, except it calls switchBind and passes true to bindActionSuccess.
     */
    private void switchBindAccount(String code, String phone, String countryCode) {
        FPAccountAPI.switchBind(AccountManager.getInstance().getFpUser().sessionKey, 101,
                phone, countryCode, code, result -> {
                    if (result.code == 0) {
                        AccountManager.getInstance().bindActionSuccess((FPUser) result.data, true);
                        closeCurrentView();
                        FPToast.show(FunResUtil.getString("fp_account_ui__bind_success"));
                    } else {
                        FPToast.show(result.msg, false);
                        if (bindPhoneView != null) {
                            bindPhoneView.stopButtonAnimation();
                        }
                    }
                });
    }

    /**
     * A passed check closes this dialog and opens a fresh one with bindType 3. If that card
     * reports type 3, its send uses code type 2 and its submit goes to switchBindAccount.
     */
    private void switchBindChecked(String code) {
        FPAccountAPI.switchBindChecked(AccountManager.getInstance().getFpUser().sessionKey, 101,
                code, result -> {
                    if (result.code == 0) {
                        closeCurrentView();
                        FPBindPhoneView.showView(3);
                    } else {
                        FPToast.show(result.msg, false);
                        if (bindPhoneView != null) {
                            bindPhoneView.stopButtonAnimation();
                        }
                    }
                });
    }

    /**
     * account is the phone number. The overlay is shown before the request and dismissed at the
     * top of each callback. A 110011 result opens the captcha, whose callback reruns sendCode with
     * identical arguments and so shows the overlay again.
     */
    private void sendCode(boolean isSwitchBind, String account, String countryCode, int codeType) {
        FPLoadingView.showView();
        if (isSwitchBind) {
            // Only the session key names the recipient on this path; account and countryCode are
            // kept solely for the captcha retry.
            FPAccountAPI.sendCodeSession(101, codeType,
                    AccountManager.getInstance().getFpUser().sessionKey, result -> {
                        FPLoadingView.dismissView();
                        if (result.code == 0) {
                            startCountDownTimer();
                            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                        } else if (result.code == 110011) {
                            SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPBindPhoneView.this, getSizeAdapter(), () -> {
                                sendCode(true, account, countryCode, codeType);
                            });
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    });
        } else {
            APIManager.getInstance().sendCode(101, account, countryCode, codeType,
                    result -> {
                        FPLoadingView.dismissView();
                        if (result.code == 0) {
                            startCountDownTimer();
                            FPToast.show(FunResUtil.getString("fp_account_ui__send_code_success"));
                        } else if (result.code == 110011) {
                            SMCaptchaManager.getInstance().showSmCaptcha(getContext(), FPBindPhoneView.this, getSizeAdapter(), () -> {
                                sendCode(false, account, countryCode, codeType);
                            });
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    });
        }
    }

    /**
     * Posting to the UI thread lets callers such as the switchBindChecked callback open the dialog
     * from any thread; loginType becomes the dialog's bindType.
     */
    public static void showView(final int loginType) {
        ThreadUtil.runOnUI(() -> FunViewManager.showView(new FPBindPhoneView(FunSdk.getActivity(), loginType)));
    }

    private void startCountDownTimer() {
        // A 60 second countdown with 1 second ticks. The remaining milliseconds are divided as
        // integers (12999 ms gives 12), and the result is prefixed to the localised seconds unit.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                long second = l / 1000;
                if (bindPhoneView != null) {
                    bindPhoneView.refreshCountDownText(second + FunResUtil.getString("fp_account_ui__unit_second"));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                if (bindPhoneView != null) {
                    bindPhoneView.stopCountDown();
                }
            }
        };
        countDownTimer.start();
        // The card is switched into countdown state only after the timer has started.
        if (bindPhoneView != null) {
            bindPhoneView.startCountDown();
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
