/*
 * Public entry point for the account SDK, keeping one lazily created AccountInternal and a merged
 * FPInfo configuration. init must run first: it fills in and normalizes the language tag, merges
 * the caller's FPInfo into the stored copy and sets the privacy flags from the game area and the
 * Korea check. It then creates AccountInternal if needed and passes the info to it. Every other
 * method forwards to AccountInternal. Called before init, the callback-taking methods report
 * onFail(-10000), findCurrentSessionKey returns an empty string, isPopLoginWindow returns false,
 * and the others only log a warning.
 */
package com.obterex.sdk.account;

import android.text.TextUtils;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.account.callback.FPAccountVerifyCallback;
import com.obterex.sdk.account.impl.AccountInternal;

import java.util.Locale;

import kg.sdk.obterex_account.Version;

public class FPAccountSDK {
    public static final String TAG = "ObteRexAccountSDK";

    public static final String VERSION = "1.0.2";

    private static FPAccountSDK instance;
    private AccountInternal accountInternal;
    private FPInfo fpInfo;

    public FPAccountSDK() {
        // The constructor prints the version info and init prints it again, so it appears at
        // creation and on each init call.
        Version.print();
    }

    public static FPAccountSDK getInstance() {
        // Created on first call and kept for the life of the process, so accountInternal and
        // fpInfo carry over between calls.
        if (instance == null) instance = new FPAccountSDK();
        return instance;
    }

    public void bind(FPRole role, FPAccountVerifyCallback callback) {
        FunLog.d("FPAccountSDK.bind -> {0}", role);
        // A null accountInternal means init has not run yet, since only init assigns it. Every
        // callback-taking method passes -10000 to onFail in that case.
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.bind: accountInternal is null");
            if (callback != null) callback.onFail(-10000);
            return;
        }
        accountInternal.bindRole(role, callback);
    }

    public void closeFPPage() {
        FunLog.d("FPAccountSDK.closeFPPage");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.closeFPPage: accountInternal is null");
            return;
        }
        accountInternal.closeFPPage();
    }

    public String findCurrentSessionKey() {
        FunLog.d("FPAccountSDK.findCurrentSessionKey");
        if (accountInternal == null) return "";
        return accountInternal.findCurrentSessionKey();
    }

    /**
     * Returns null before the first init; afterwards it returns the stored copy that each init
     * call merges into.
     */
    public FPInfo getFpInfo() {
        return fpInfo;
    }

    public void init(FPInfo fpInfo) {
        Version.print();

        // The stored copy is created once and reused, so repeated init calls lay new non-empty
        // values over earlier ones instead of replacing the whole config.
        if (this.fpInfo == null) {
            this.fpInfo = new FPInfo();
        }

        // The device language is filled in before merge, because merge skips empty strings and
        // would otherwise not copy a language. Locale.getLanguage gives a bare code such as "zh"
        // or "en".
        if (TextUtils.isEmpty(fpInfo.lang)) {
            Locale locale = Locale.getDefault();
            fpInfo.lang = locale.getLanguage();
            FunLog.d("FPAccountSDK.init.fpInfo.lang: {0}", fpInfo.lang);
        }

        this.fpInfo.merge(fpInfo);

        // Lowercasing and turning hyphens into underscores gives one form to compare against:
        // "EN-us" becomes "en_us", and "zh-CN" becomes "zh_cn", which needs no further mapping.
        fpInfo.lang = fpInfo.lang.toLowerCase().replace("-", "_");

        // Bare "zh" and "zh_ch" map to "zh_cn". After the replace above, "zh-Hans" and "zh-Hant"
        // arrive as "zh_hans" and "zh_hant", and map to "zh_cn" and "zh_tw" respectively.
        if ("zh".equals(fpInfo.lang) || "zh_ch".equals(fpInfo.lang) || "zh_hans".equals(fpInfo.lang)) {
            fpInfo.lang = "zh_cn";
        }
        else if ("zh_hant".equals(fpInfo.lang)) {
            fpInfo.lang = "zh_tw";
        }
        FunLog.d("FPAccountSDK.init -> {0}", fpInfo);


        //  如果是国服,自动勾选协议
        if (fpInfo.gameArea == FPAccountAreaEnum.CN) {
            fpInfo.agreePrivacy();
        }
        // This runs after the CN branch and reads ConfigManager's Korea check, so
        // isCheckPrivacyAgree ends up false for CN or Korea and true otherwise.
        fpInfo.resetPrivacyAgreeCheckState();

        // AccountInternal is created only on the first init; later init calls pass the updated
        // info to the same object.
        if (accountInternal == null) accountInternal = new AccountInternal();
        accountInternal.init(fpInfo);
    }

    public boolean isPopLoginWindow() {
        FunLog.d("FPAccountSDK.isPopLoginWindow");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.isPopLoginWindow: accountInternal is null");
            return false;
        }
        return accountInternal.isPopLoginWindow();
    }

    public void login(FPAccountVerifyCallback callback) {
        FunLog.d("FPAccountSDK.login");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.login: accountInternal is null");
            if (callback != null) callback.onFail(-10000);
            return;
        }
        accountInternal.login(callback);
    }

    public void loginEx(FPAccountVerifyCallback callback) {
        FunLog.d("FPAccountSDK.loginEx");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.loginEx: accountInternal is null");
            if (callback != null) callback.onFail(-10000);
            return;
        }
        accountInternal.loginEx(callback);
    }

    public void loginExBySession(FPAccountVerifyCallback callback) {
        FunLog.d("FPAccountSDK.loginExBySession");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.loginExBySession: accountInternal is null");
            if (callback != null) callback.onFail(-10000);
            return;
        }
        accountInternal.loginExBySession(callback);
    }

    public void openUserCenter(long fpUid) {
        FunLog.d("FPAccountSDK.openUserCenter: {0}", fpUid);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.openUserCenter: accountInternal is null");
            return;
        }
        // The one-argument form passes -1 as fpid to the same call the two-argument overload uses.
        accountInternal.openUserCenter(fpUid, -1L);
    }

    public void openUserCenter(long fpUid, long fpid) {
        FunLog.d("FPAccountSDK.openUserCenter: fpUid: {0}, fpid: {1}", fpUid, fpid);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.openUserCenter: accountInternal is null");
            return;
        }
        accountInternal.openUserCenter(fpUid, fpid);
    }

    public void switchAccount(FPAccountVerifyCallback callback) {
        FunLog.d("FPAccountSDK.switchAccount");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.switchAccount: accountInternal is null");
            if (callback != null) callback.onFail(-10000);
            return;
        }
        // Both switch methods share AccountInternal.switchAccount; the flag is false here and true
        // in switchAccountWithSession.
        accountInternal.switchAccount(false, callback);
    }

    public void switchAccountWithSession(FPAccountVerifyCallback callback) {
        FunLog.d("FPAccountSDK.switchAccountWithSession");
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.switchAccountWithSession: accountInternal is null");
            if (callback != null) callback.onFail(-10000);
            return;
        }
        accountInternal.switchAccount(true, callback);
    }

    public void verifyAccount(long fpUid, FPAccountVerifyCallback callback) {
        FunLog.d("FPAccountSDK.verifyAccount: fpUid: {0}", fpUid);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.verifyAccount: accountInternal is null");
            if (callback != null) callback.onFail(-10000);
            return;
        }
        accountInternal.verifyAccount(fpUid, callback);
    }

    public void verifyCurrentAccount(long fpid, FPAccountVerifyCallback callback) {
        FunLog.d("FPAccountSDK.verifyCurrentAccount: fpUid: {0}", fpid);
        if (accountInternal == null) {
            FunLog.w("FPAccountSDK.verifyCurrentAccount: accountInternal is null");
            if (callback != null) callback.onFail(-10000);
            return;
        }
        accountInternal.verifyCurrentAccount(fpid, callback);
    }
}
