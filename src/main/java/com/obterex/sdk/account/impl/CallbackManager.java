/*
 * Holds one callback and one outcome for each of four account flows: login, bind, switch and
 * verify. A flow first attaches its callback, which clears its success flag, then records success
 * or a failure code, and finally runs the matching call method. On success that method passes the
 * in-memory user from AccountManager, and otherwise the stored failure code. Codes start at -1 and
 * are never reset by attach, so a failure with no code set reports -1 the first time and the
 * previous attempt's code after that.
 */
package com.obterex.sdk.account.impl;

import com.obterex.sdk.account.callback.FPAccountVerifyCallback;

public class CallbackManager {

    private FPAccountVerifyCallback fpAccountLoginCallback;
    private  FPAccountVerifyCallback fpAccountVerifyCallback;
    private FPAccountVerifyCallback fpAccountBindCallback;
    private FPAccountVerifyCallback fpAccountSwitchCallback;

    /**
     * Each flow has a success flag and a failure code; the flag decides which callback method
     * runs, and the code is used only when the flag is false.
     */
    private boolean isBindRoleSuccess = false;
    private int bindRoleCode = -1;
    private boolean isSwitchAccountSuccess = false;
    private int switchAccountCode = -1;
    private boolean isVerifyAccountSuccess = false;
    private int verifyAccountCode = -1;
    private boolean isLoginAccountSuccess = false;
    private int loginAccountCode = -1;


    private static CallbackManager instance = null;
    public static CallbackManager getInstance() {
        if(instance == null) instance = new CallbackManager();
        return instance;
    }

    /**
     * Replaces any earlier bind callback and clears only the success flag, not the stored code.
     */
    public void attachBindCallback(FPAccountVerifyCallback callback){
        fpAccountBindCallback = callback;
        isBindRoleSuccess = false;
    }

    public void attachLoginCallback(FPAccountVerifyCallback callback) {
        fpAccountLoginCallback = callback;
        isLoginAccountSuccess = false;
    }
    public void attachSwitchCallback(FPAccountVerifyCallback callback){
        fpAccountSwitchCallback = callback;
        isSwitchAccountSuccess = false;
    }
    public void attachVerifyCallback(FPAccountVerifyCallback callback){
        fpAccountVerifyCallback = callback;
        isVerifyAccountSuccess = false;
    }

    /**
     * A failure code does not clear the success flag, so after setBindRoleSuccess a later failure
     * is not reported until the next attach.
     */
    public void setBindRoleFail(int bindRoleCode) {
        this.bindRoleCode = bindRoleCode;
    }
    public void setBindRoleSuccess() {
        this.isBindRoleSuccess = true;
    }
    public void setLoginAccountFail(int loginAccountCode) {
        this.loginAccountCode = loginAccountCode;
    }
    public void setLoginAccountSuccess() {
        this.isLoginAccountSuccess = true;
    }
    public void setSwitchAccountFail(int switchAccountCode) {
        this.switchAccountCode = switchAccountCode;
    }
    public void setSwitchAccountSuccess() {
        this.isSwitchAccountSuccess = true;
    }
    public void setVerifyAccountFail(int verifyAccountCode) {
        this.verifyAccountCode = verifyAccountCode;
    }
    public void setVerifyAccountSuccess() {
        this.isVerifyAccountSuccess = true;
    }
    /**
     * Neither the callback nor the flags are cleared here, so a second call reports the same
     * outcome again; with no callback attached nothing happens.
     */
    public void callLoginAccount() {
        if (isLoginAccountSuccess){

            if (fpAccountLoginCallback != null){
                // getFpUser() is null if no login, bind or unbind has reached AccountManager yet.
                fpAccountLoginCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        }else{
            if (fpAccountLoginCallback != null){
                fpAccountLoginCallback.onFail(loginAccountCode);
            }
        }
    }

    public void callBindRole() {
        if (isBindRoleSuccess){

            if (fpAccountBindCallback != null){
                fpAccountBindCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        }else{
            if (fpAccountBindCallback != null){
                fpAccountBindCallback.onFail(bindRoleCode);
            }
        }
    }

    public void callSwitchAccount() {
        if (isSwitchAccountSuccess){

            if (fpAccountSwitchCallback != null){
                fpAccountSwitchCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        }else{
            if (fpAccountSwitchCallback != null){
                fpAccountSwitchCallback.onFail(switchAccountCode);
            }
        }
    }

    public void callVerifyAccount() {
        if (isVerifyAccountSuccess){

            if (fpAccountVerifyCallback != null){
                fpAccountVerifyCallback.onSuccess(AccountManager.getInstance().getFpUser());
            }
        }else{
            if (fpAccountVerifyCallback != null){
                fpAccountVerifyCallback.onFail(verifyAccountCode);
            }
        }
    }
}
