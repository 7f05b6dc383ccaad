/*
 * Gives a UI layer calls for sending a phone code, logging in by phone code, password or phone
 * token, and reading the CSC and agreement fields of the config held by ConfigManager. Each
 * network call reports through FPAPISDKCallback: code 0 goes to onSucess, and any other code goes
 * to onFail. Code 110011 is the exception for the first three calls: it shows the SmCaptcha view
 * inside superView, and when that view's completion callback fires, the same call is repeated with
 * the same arguments. Successful code and password logins are recorded with
 * AccountManager.loginSuccess before the callback receives the user.
 */
package com.obterex.sdk.account;

import android.view.ViewGroup;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunSizeAdapter;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPResult;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.ConfigManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.manager.APIManager;
import com.obterex.sdk.account.presenter.FPLoadingView;

import java.util.List;

public class FPAPISDK {

    private static FPAPISDK instance;

    /**
     * Created on first call and then reused; the class holds no other state, so every caller
     * shares this one object.
     */
    public static FPAPISDK getInstance(){
        if(instance == null)
            instance = new FPAPISDK();
        return instance;
    }

    public String getCscPhoneDefault(){
        // Returns an empty string, not null, until ConfigManager holds a config; after that the
        // config field is returned as stored.
        if(ConfigManager.getInstance().getConfig() == null) return "";
        return ConfigManager.getInstance().getConfig().defaultMobileCsc;
    }

    public List getCscPhoneList(){
        // Unlike the string getters, this returns null while no config is loaded, so callers must
        // check for null before iterating.
        if(ConfigManager.getInstance().getConfig() == null) return null;
        return ConfigManager.getInstance().getConfig().cscList;
    }

    public String getUserAgreement(){
        if(ConfigManager.getInstance().getConfig() == null) return "";
        return ConfigManager.getInstance().getConfig().userAgreement;
    }

    public String getPrivacyAgreement(){
        if(ConfigManager.getInstance().getConfig() == null) return "";
        return ConfigManager.getInstance().getConfig().privacyAgreement;
    }

    public void sendCodeWithPhoneNum(String phoneNum, String csc, ViewGroup superView, final FPAPISDKCallback callback){

        // On code 110011 the retry calls this same method, so a repeated captcha demand shows the
        // captcha again. The caller's callback runs only when the chain ends in code 0 or another
        // failure code.
        APIManager.getInstance().sendCode(101, phoneNum,
                csc, 1, (result) -> {
                    if(result.code == 0){
                        callback.onSucess(null);
                    } else if(result.code == 110011){
                        // Here the loading view is dismissed before the captcha is shown; the two
                        // login methods show the captcha without dismissing it.
                        FPLoadingView.dismissView();
                        SMCaptchaManager.getInstance().showSmCaptcha(FunSdk.getAppContext(), superView, FunSizeAdapter.obtain(1332, 750),
                                () -> {
                                    sendCodeWithPhoneNum(phoneNum, csc, superView, callback);
                                });
                    } else {
                        callback.onFail(result);
                    }
                });
    }

    public void loginWithPhoneNum(String phoneNum, String csc, String code, ViewGroup superView, final FPAPISDKCallback callback){
        FPAccountAPI.login(101, phoneNum, csc, code, (result) -> {
            if(result.code == 0){
               // result.data is cast to FPUser, so on code 0 it must be an FPUser or null. The
               // login is stored with AccountManager before the caller is notified.
               AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
               callback.onSucess((FPUser) result.data);
            } else if(result.code == 110011){

                SMCaptchaManager.getInstance().showSmCaptcha(FunSdk.getAppContext(), superView, FunSizeAdapter.obtain(1332, 750),
                        () -> {
                            loginWithPhoneNum(phoneNum, csc, code, superView, callback);
                        });
            } else {
                callback.onFail(result);
            }
        });
    }

    public void loginWithPWD(String unionAccount, String password, ViewGroup superView, final FPAPISDKCallback callback){

        FPAccountAPI.loginPwd(unionAccount, password, (result) -> {
            if(result.code == 0){
               AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
               callback.onSucess((FPUser) result.data);
            } else if(result.code == 110011){

                SMCaptchaManager.getInstance().showSmCaptcha(FunSdk.getAppContext(), superView, FunSizeAdapter.obtain(1332, 750),
                        () -> {
                            loginWithPWD(unionAccount, password, superView, callback);
                        });
            } else {
                callback.onFail(result);
            }
        });
    }

    public void authloginWithPhoneToken(final String token, int type, final FPAPISDKCallback callback){
        // This call has no captcha branch: any non-zero code, 110011 included, goes straight to
        // onFail, and AccountManager is not updated on success.
        FPAccountAPI.authloginWithPhoneToken(result -> {
            if(result.code == 0){
                callback.onSucess((FPUser) result.data);
            } else {
                callback.onFail(result);
            }
        }, token,
                type);

    }

    /**
     * onSucess gets null after a code is sent and the logged-in user after a login; onFail gets
     * the whole FPResult, so its code and data stay available.
     */
    public interface FPAPISDKCallback {
        void onSucess(FPUser data);

        void onFail(FPResult result);
    }
}
