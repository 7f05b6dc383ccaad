/*
 * Drives the account SDK's login, account switch, role binding, user centre and verification
 * flows, each gated by a lazily resolved server config. Every public flow first runs checkInit,
 * which fetches the config once, falls back to a cached copy, and reports success or failure to a
 * listener. Per-flow busy flags, together with the fast-click check, drop repeat calls until the
 * previous call's async result comes back. Caller callbacks are registered with CallbackManager,
 * usually wrapped so the screen orientation lock taken at the start is released before the caller
 * is notified.
 */
package com.obterex.sdk.account.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunViewManager;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPConfig;
import com.obterex.sdk.account.bean.FPLoginInfo;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.manager.UIManager;
import com.obterex.sdk.account.presenter.FPLoadingView;
import com.obterex.sdk.account.presenter.FPLoginView;
import com.obterex.sdk.account.presenter.FPSessionLoginView;
import com.obterex.sdk.account.presenter.FPUserCenterView;
import com.obterex.sdk.account.presenter.FPVerifyAccountView;
import com.obterex.sdk.account.utils.AccountLangUtil;
import com.obterex.sdk.account.utils.FPClickUtils;
import com.obterex.sdk.account.utils.FPToast;
import com.obterex.sdk.plugin.social.SocialFactory;
import com.lorlabex.tools.KGScreenLock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AccountInternal {
    /**
     * Tracks whether this object has taken the orientation lock, so lock and unlock each call
     * through to KGScreenLock once per pair however many flows overlap.
     */
    private boolean mScreenOrientationLocked;
    /**
     * Set once a config has been applied, from the server or from cache; after that checkInit
     * answers at once without another request.
     */
    private boolean isInit = false;
    /**
     * Busy flags, one per flow, true when idle. Each flow sets its flag false on entry and back to
     * true only in its async completion path, so a second call made while a request is pending is
     * ignored.
     */
    private boolean isFinishLoginAccount = true;
    private boolean isFinishSwitchAccount = true;
    private boolean isFinishBindRole = true;
    private boolean isFinishOpenUserCenter = true;

    /**
     * Resolves the config and reports through the listener whether the flow may go on. The
     * listener fires synchronously when already initialised or no HTTP request is needed, and
     * otherwise from the getConfig callback.
     */
    private void checkInit(OnCheckInitListener listener) {
        // Runs on every call, including the already-initialised fast path.
        EuMinorsHelper.getInstance().clearViewCache();
        if (isInit) {
            if (listener != null) {
                listener.onResult(true);
            }
            return;
        }
        // When a request is needed, a failed fetch still counts as success if a cached config
        // exists; only "no server config and no cache" yields false.
        if (ConfigManager.getInstance().isNeedHttpRequest()) {

            // isInit is left false on total failure, so the next flow retries the request.
            FPAccountAPI.getConfig((FPResult<FPConfig> fpResult) -> {
                if (fpResult.code == 0 && fpResult.data != null) {
                    ConfigManager.getInstance().setConfig(fpResult.data);
                    //标记为：初始化完成
                    isInit = true;
                    if (listener != null) {
                        listener.onResult(true);
                    }
                    return;
                }

                FPConfig cache = ConfigManager.getInstance().getFpConfigCache();
                if (cache == null) {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    FunLog.e("[AccountInternal|checkInit] getConfig fail: plz check server");
                } else {
                    FunLog.e("[AccountInternal|checkInit] getConfig fail: start use cache");
                    ConfigManager.getInstance().setConfig(cache);
                    //标记为：初始化完成
                    isInit = true;
                    if (listener != null) {
                        listener.onResult(true);
                    }
                }
            });
        } else {
            //标记为：初始化完成
            isInit = true;
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    public interface OnCheckInitListener {
        void onResult(boolean ok);
    }

    /**
     * Opens the login view in mode 2 for the given role; its outcome is delivered later through
     * the bind callback registered here.
     */
    public void bindRole(FPRole role, FPAccountVerifyCallback callback) {
        if (FPClickUtils.isFastClick() || !isFinishBindRole) {
            FunLog.w("[AccountInternal|bindRole] fast click");
            return;
        }
        isFinishBindRole = false;
        FunLog.d("[AccountInternal|bindRole]");
        // Wrapped so the orientation lock taken on the next line is released when the bind result
        // is delivered.
        CallbackManager.getInstance().attachBindCallback(obtainVerifyCallback(callback));
        lockScreenOrientation();

        checkInit((ok) -> {
            if (ok) {
                // Clears the current login first, so the view starts without an active account.
                AccountManager.getInstance().clearCurrentLogin();
                // With saved accounts the view gets 10086 in place of a login type; otherwise it
                // gets the configured default type.
                if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                    //显示历史登录账号列表
                    FPLoginView.showLoginView(2, role, 10086, true);
                } else {
                    //显示默认方式的登录页面
                    FPLoginView.showLoginView(2, role, ConfigManager.getInstance().getDefaultLoginType(), true);
                }
                isFinishBindRole = true;
                FPClickUtils.isFastClick();
            } else {
                isFinishBindRole = true;
                // Config could not be resolved, so the bind flow fails at once with -10000 and the
                // callback fires without any view.
                CallbackManager.getInstance().setBindRoleFail(-10000);
                CallbackManager.getInstance().callBindRole();
            }
        });
    }

    public void closeFPPage() {
        FunViewManager.closeAllView("fp-user-center");
    }

    /**
     * Returns an empty string rather than null when there is no current login.
     */
    public String findCurrentSessionKey() {
        LoginHistory lh = AccountManager.getInstance().getCurrentLogin();
        return lh == null ? "" : lh.session;
    }

    /**
     * Starts config resolution and social-login setup; it does not wait for the config before
     * returning.
     */
    public void init(FPInfo fpInfo) {
        FunLog.d("AccountInternal|init");
        Activity activity = FunSdk.getActivity();
        if (ConfigManager.getInstance().isNeedHttpRequest()) {
            FPAccountAPI.getConfig((FPResult<FPConfig> fpResult) -> {
                if (fpResult.code == 0 && fpResult.data != null) {
                    ConfigManager.getInstance().setConfig(fpResult.data);
                    //标记为：初始化完成
                    isInit = true;
                } else {
                    FPConfig cache = ConfigManager.getInstance().getFpConfigCache();
                    if (cache == null) {
                        FunLog.e("[AccountInternal|init] getConfig fail: plz check server");
                    } else {
                        ConfigManager.getInstance().setConfig(cache);
                        //标记为：初始化完成
                        isInit = true;
                    }
                }

                // Social init runs after the config outcome is known, even when both server and
                // cache failed. Its errors are logged and swallowed, so init never throws from
                // here.
                try {
                    SocialFactory.init(fpInfo.socialConfig, getLoginType());
                } catch (Throwable t) {
                    Log.w("F+Sdk", "AccountInternal.init: SocialFactory init error", t);
                }
            });
        } else {
            //标记为：初始化完成
            isInit = true;
            try {
                SocialFactory.init(fpInfo.socialConfig, getLoginType());
            } catch (Throwable t) {
                Log.w("F+Sdk", "AccountInternal.init: SocialFactory init error", t);
            }
        }

        // Applies the language from the SDK's FPInfo straight away, independent of the async
        // config request; skipped when there is no activity or the language is null or empty.
        if (activity != null && FPAccountSDK.getInstance().getFpInfo().lang != null && !FPAccountSDK.getInstance().getFpInfo().lang.isEmpty()) {
            AccountLangUtil.initLang(activity, FPAccountSDK.getInstance().getFpInfo().lang);
        }
    }

    /**
     * Builds the login types passed to SocialFactory. Phone is always first, account is added when
     * FPInfo enables it, and WeChat is added when the "WeChat" social entry has a non-empty appId.
     * For example, with account login enabled and a WeChat appId set, the list is [phone, account,
     * wechat].
     */
    private List<Integer> getLoginType() {
        List<Integer> types = new ArrayList<>();
        types.add(Constant.LoginType.KEY_LOGIN_TYPE_PHONE.code);
        FPInfo fpInfo = FPAccountSDK.getInstance().getFpInfo();
        if (fpInfo != null && fpInfo.isShowAccountLogin) {
            types.add(Constant.LoginType.KEY_LOGIN_TYPE_ACCOUNT.code);
        }
        // Any exception while reading the WeChat entry is caught, leaving the types already added,
        // so a failure here at worst omits WeChat.
        try {
            JSONObject wObj = FPAccountSDK.getInstance().getFpInfo().socialConfig.get("WeChat");
            if (null != wObj && !TextUtils.isEmpty(wObj.optString("appId"))) {
                types.add(Constant.LoginType.KEY_LOGIN_TYPE_WECHAT.code);
            }
        } catch (Exception e) {
            Log.w("F+Sdk", "AccountInternal.getLoginType error", e);
        }

        return types;
    }

    /**
     * Reports whether any view of the user-centre group is currently shown.
     */
    public boolean isPopLoginWindow() {
        return FunViewManager.containsGroup("fp-user-center");
    }

    /**
     * Tries silent login with the stored session first and falls back to the UI. The busy flag
     * stays false until the session request answers or the login view is shown.
     */
    public void login(FPAccountVerifyCallback callback) {
        FunLog.d("AccountInternal.verify");
        if (FPClickUtils.isFastClick() || !isFinishLoginAccount) {
            FunLog.w("[AccountInternal|switchAccount] fast click");
            return;
        }
        // Attached only after the busy check passes, so a dropped call does not replace the
        // pending caller's callback.
        CallbackManager.getInstance().attachLoginCallback(obtainVerifyCallback(callback));
        lockScreenOrientation();
        isFinishLoginAccount = false;
        checkInit((ok) -> {
            if (ok) {
                LoginHistory lh = AccountManager.getInstance().getCurrentLogin();
                if (lh == null) {
                    //弹出默认方式登录窗
                    FPLoginView.showLoginView(4, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                    isFinishLoginAccount = true;
                } else {
                    // Reuses the saved login type and session; on success the account becomes
                    // current and the login callback fires with no UI.
                    FPAccountAPI.sessionLogin(lh.type, lh.session, result -> {
                        isFinishLoginAccount = true;
                        if (result.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            CallbackManager.getInstance().callLoginAccount();
                        } else {
                            // A rejected session falls into the switch flow with isReturn false,
                            // so the login view is shown and the result arrives through the switch
                            // callback, which wraps the same caller callback.
                            switchAccount(false, callback);
                        }
                    });
                }
            } else {
                isFinishLoginAccount = true;
                CallbackManager.getInstance().setLoginAccountFail(-10000);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    /**
     * Wraps the caller callback so the orientation lock is released before success or failure
     * reaches the caller; a null callback still unlocks.
     */
    private FPAccountVerifyCallback obtainVerifyCallback(FPAccountVerifyCallback callback) {
        return new FPAccountVerifyCallback() {
            @Override
            public void onFail(int code) {
                unlockScreenOrientation();
                if (callback != null) {
                    callback.onFail(code);
                }
            }

            @Override
            public void onSuccess(FPUser user) {
                unlockScreenOrientation();
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }
        };
    }

    /**
     * Locks against the current SDK activity, and only if this object does not already hold the
     * lock.
     */
    private void lockScreenOrientation() {
        if (!mScreenOrientationLocked) {
            mScreenOrientationLocked = true;
            KGScreenLock.lockScreenOrientation(FunSdk.getActivity());
        }
    }

    /**
     * Hands the default login type to UIManager without trying a stored session.
     */
    public void loginEx(FPAccountVerifyCallback callback) {
        FunLog.d("[AccountInternal|verify]");
        // Unlike login, the raw callback is registered before the busy check and without the
        // orientation wrapper; this method takes no orientation lock.
        CallbackManager.getInstance().attachLoginCallback(callback);
        if (FPClickUtils.isFastClick() || !isFinishLoginAccount) {
            FunLog.w("[AccountInternal|switchAccount] fast click");
            return;
        }
        isFinishLoginAccount = false;
        checkInit((ok) -> {
            if (ok) {
                FunLog.d("AccountInternal.loginEx.isInit = true");
                UIManager.getInstance().handleLogin(ConfigManager.getInstance().getDefaultLoginType());
                isFinishLoginAccount = true;
            } else {
                FunLog.d("AccountInternal.loginEx.isInit = false");
                isFinishLoginAccount = true;
                CallbackManager.getInstance().setLoginAccountFail(-10000);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    /**
     * Like loginEx, but tries the stored session first and hands off to UIManager only when there
     * is none or it is rejected.
     */
    public void loginExBySession(FPAccountVerifyCallback callback) {
        FunLog.d("[AccountInternal|verify]");
        CallbackManager.getInstance().attachLoginCallback(callback);
        if (FPClickUtils.isFastClick() || !isFinishLoginAccount) {
            FunLog.w("[AccountInternal|switchAccount] fast click");
            return;
        }
        isFinishLoginAccount = false;
        checkInit((ok) -> {
            if (ok) {
                FunLog.d("AccountInternal.loginExBySession.isInit = true");
                LoginHistory lh = AccountManager.getInstance().getCurrentLogin();
                if (lh == null) {
                    UIManager.getInstance().handleLogin(ConfigManager.getInstance().getDefaultLoginType());
                    isFinishLoginAccount = true;
                } else {
                    FPAccountAPI.sessionLogin(lh.type, lh.session, result -> {
                        isFinishLoginAccount = true;
                        if (result.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            CallbackManager.getInstance().setLoginAccountSuccess();
                            CallbackManager.getInstance().callLoginAccount();
                        } else {
                            // Only for this code does the user see the server message. The login
                            // UI opens 1500 ms later, and the current login is removed from
                            // history right away so the stale session is not retried.
                            if (result.code == 110017) {
                                //SDK要把旧的session删掉及登录框提示错误
                                FPToast.show(result.msg, false);
                                ThreadUtil.runOnUI(() -> UIManager.getInstance().handleLogin(ConfigManager.getInstance().getDefaultLoginType()), 1500);
                                removeCurrentLogin();
                            } else {
                                UIManager.getInstance().handleLogin(ConfigManager.getInstance().getDefaultLoginType());
                            }
                        }
                    });
                }
            } else {
                FunLog.d("AccountInternal.loginExBySession.isInit = false");
                isFinishLoginAccount = true;
                CallbackManager.getInstance().setLoginAccountFail(-10000);
                CallbackManager.getInstance().callLoginAccount();
            }
        });
    }

    /**
     * Opens the user centre for the saved account with this uid. If its session still works it is
     * shown directly, and otherwise login info is fetched and the session login view is shown in
     * mode 1.
     */
    public void openUserCenter(long uid, long callbackTBD) {
        FunLog.d("[AccountInternal|openUserCenter]");
        if (FPClickUtils.isFastClick() || !isFinishOpenUserCenter) {
            FunLog.w("[AccountInternal|openUserCenter] fast click");
            return;
        }
        isFinishOpenUserCenter = false;
        checkInit((ok) -> {
            if (ok) {
                List<LoginHistory> loginHistories = AccountManager.getInstance().getLoginHistory();
                LoginHistory targetLogin = null;
                // No break, so if the history holds the uid more than once the last entry wins.
                for (LoginHistory lh : loginHistories) {
                    if (lh.fpUid == uid) {
                        targetLogin = lh;
                    }
                }

                if (targetLogin != null) {
                    // On success the busy flag is reset here; on failure it is reset only when the
                    // follow-up getLoginInfo request answers.
                    FPAccountAPI.sessionLogin(targetLogin.type, targetLogin.session, result -> {
                        if (result.code == 0) {
                            isFinishOpenUserCenter = true;
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            FPUserCenterView.showView(callbackTBD);
                        } else {
                            FPAccountAPI.getLoginInfo(uid, result1 -> {
                                isFinishOpenUserCenter = true;
                                if (result1.code == 0) {
                                    FPSessionLoginView.showLoginView(1, uid, callbackTBD, result1.data);
                                } else {
                                    // A getLoginInfo failure ends the flow with a toast of the
                                    // server message; no callback is invoked.
                                    FPToast.show(result1.msg, false);
                                }
                            });
                        }
                    });
                } else {
                    FPAccountAPI.getLoginInfo(uid, result -> {
                        isFinishOpenUserCenter = true;
                        if (result.code == 0) {
                            FPSessionLoginView.showLoginView(1, uid, callbackTBD, result.data);
                        } else {
                            FPToast.show(result.msg, false);
                        }
                    });
                }
            } else {
                isFinishOpenUserCenter = true;
                CallbackManager.getInstance().setBindRoleFail(-10000);
            }
        });
    }

    /**
     * Removes the current account from saved history first, then clears the current-login pointer;
     * does nothing when there is no current login.
     */
    public void removeCurrentLogin() {
        LoginHistory current = AccountManager.getInstance().getCurrentLogin();
        if (null != current) {
            AccountManager.getInstance().deleteHistoryAccount(current.fpUid);
            AccountManager.getInstance().clearCurrentLogin();
        }
    }

    /**
     * Re-authenticates the current account when isReturn is true and one exists; otherwise it goes
     * straight to the login view in mode 1. Only the busy flag guards this method, with no
     * fast-click check, so login's fallback can call it within the same tap.
     */
    public void switchAccount(boolean isReturn,FPAccountVerifyCallback callback) {
        if (!isFinishSwitchAccount) {
            FunLog.w("[AccountInternal|switchAccount] fast click");
            return;
        }
        isFinishSwitchAccount = false;
        FunLog.d("[AccountInternal|switchAccount]");
        CallbackManager.getInstance().attachSwitchCallback(obtainVerifyCallback(callback));
        lockScreenOrientation();
        checkInit((ok) -> {
            if (ok) {
                LoginHistory current = AccountManager.getInstance().getCurrentLogin();
                if (current != null && isReturn) {
                    // The loading view covers the session request and is dismissed before the
                    // result branch runs.
                    FPLoadingView.showView();
                    FPAccountAPI.sessionLogin(current.type, current.session, result -> {
                        FPLoadingView.dismissView();
                        if (result.code == 0) {
                            AccountManager.getInstance().loginSuccess(null, result.data);
                            CallbackManager.getInstance().setSwitchAccountSuccess();
                            CallbackManager.getInstance().callSwitchAccount();
                        } else {
                            // On session failure the same choice as in bindRole applies: 10086
                            // when saved accounts exist, else the default login type.
                            if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                                FPLoginView.showLoginView(1, null, 10086, true);
                            } else {
                                FPLoginView.showLoginView(1, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                            }

                        }
                        // Reset after the branch, so the flow stays busy until the view is chosen
                        // or the switch callback has fired.
                        isFinishSwitchAccount = true;
                    });
                } else {
                    if (AccountManager.getInstance().getLoginHistory().size() > 0) {
                        FPLoginView.showLoginView(1, null, 10086, true);
                    } else {
                        FPLoginView.showLoginView(1, null, ConfigManager.getInstance().getDefaultLoginType(), true);
                    }
                    isFinishSwitchAccount = true;
                }
            } else {
                isFinishSwitchAccount = true;
                CallbackManager.getInstance().setSwitchAccountFail(-10000);
                CallbackManager.getInstance().callSwitchAccount();
            }
        });
    }

    /**
     * Clears the flag before unlocking, so a second unlock in a row does nothing.
     */
    private void unlockScreenOrientation() {
        if (mScreenOrientationLocked) {
            mScreenOrientationLocked = false;
            KGScreenLock.unlockScreenOrientation();
        }
    }

    /**
     * Fetches login info for the uid and shows the session login view in mode 2. With no busy
     * guard, every call replaces the registered verify callback.
     */
    public void verifyAccount(long targetFPUID, FPAccountVerifyCallback callback) {
        CallbackManager.getInstance().attachVerifyCallback(obtainVerifyCallback(callback));
        lockScreenOrientation();
        checkInit((ok) -> {
            if (ok) {
                FPAccountAPI.getLoginInfo(targetFPUID, result -> {
                    if (result.code == 0) {
                        FPSessionLoginView.showLoginView(2, targetFPUID, -1, result.data);
                    } else {
                        FPToast.show(result.msg, false);
                        // A server failure reports the server's own code, while an init failure
                        // below reports -10000.
                        CallbackManager.getInstance().setVerifyAccountFail(result.code);
                        CallbackManager.getInstance().callVerifyAccount();
                    }
                });
            } else {
                CallbackManager.getInstance().setVerifyAccountFail(-10000);
                CallbackManager.getInstance().callVerifyAccount();
            }
        });
    }

    /**
     * Same flow as verifyAccount, but success shows the dedicated verify view in mode 2 instead of
     * the session login view.
     */
    public void verifyCurrentAccount(long targetFPUID, FPAccountVerifyCallback callback) {
        CallbackManager.getInstance().attachVerifyCallback(obtainVerifyCallback(callback));
        lockScreenOrientation();
        checkInit((ok) -> {
            if (ok) {
                FPAccountAPI.getLoginInfo(targetFPUID, result -> {
                    if (result.code == 0) {
                        FPVerifyAccountView.showVerifyView(2, targetFPUID, -1, result.data);
                    } else {
                        FPToast.show(result.msg, false);
                        CallbackManager.getInstance().setVerifyAccountFail(result.code);
                        CallbackManager.getInstance().callVerifyAccount();
                    }
                });
            } else {
                CallbackManager.getInstance().setVerifyAccountFail(-10000);
                CallbackManager.getInstance().callVerifyAccount();
            }
        });
    }
}
