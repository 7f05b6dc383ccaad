/*
 * Shows the account-and-password login window and sends the credentials it collects to the server.
 * onCreate clears all managed views, lists every login type except account login as alternatives,
 * and wires the window's callbacks: a password submission goes to login and other types go to
 * UIManager. login handles results the same way as the phone flow. Code 0 records the user and
 * fires the login callbacks, 110011 opens a captcha over the window and resends on success, and
 * the other codes show the server message.
 */
package com.obterex.sdk.account.login.viewmodel;

import android.content.Context;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.FunViewManager;
import com.obterex.sdk.account.api.FPAccountAPI;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.impl.AccountManager;
import com.obterex.sdk.account.impl.CallbackManager;
import com.obterex.sdk.account.impl.SMCaptchaManager;
import com.obterex.sdk.account.login.base.BaseModel;
import com.obterex.sdk.account.login.base.Constant;
import com.obterex.sdk.account.login.listener.OnPwdListener;
import com.obterex.sdk.account.login.manager.UIManager;
import com.obterex.sdk.account.login.view.PwdLoginWindow;
import com.obterex.sdk.account.utils.FPToast;

import java.util.ArrayList;

public class PwdModel extends BaseModel {

    private PwdLoginWindow pwdLoginWindow;

    public PwdModel(Context context) {
        super(context);
    }

    private void login(String account, String password) {
        FPAccountAPI.loginPwd(account, password, result -> {
            if (result.code == 0) {
                // The result data is cast to FPUser, so a code of 0 must come with that type; the
                // user is stored before the success flag is set and the callback fired.
                AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
                CallbackManager.getInstance().setLoginAccountSuccess();  //登录成功
                CallbackManager.getInstance().callLoginAccount();
            } else if(result.code == 110011){
                // 展示滑块验证
                SMCaptchaManager.getInstance().showSmCaptcha(
                        FunSdk.getAppContext(),
                        pwdLoginWindow,
                        pwdLoginWindow.getSizeAdapter(),
                        () -> {
                            // Resends the same account and password once the captcha is passed;
                            // the captcha reappears each time the server answers 110011 again.
                            login(account, password);
                        });
            } else if(result.code == 110017) {
                // 登录被封号
                FPToast.show( result.msg,false);
            }
            else {
                // Any code other than 0 and 110011, including 110017 above, ends with only the
                // server message shown and the window left open.
                FPToast.show( result.msg,false);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Constant.LoginType exclusiveLoginType = Constant.LoginType.KEY_LOGIN_TYPE_ACCOUNT;
        // Clearing first leaves the password window as the only managed view once it is shown.
        FunViewManager.cleanAllViews();  //删除所有的view
        ArrayList<Constant.LoginType> loginTypes = getLoginTypes();
        loginTypes.remove(exclusiveLoginType);
        pwdLoginWindow = new PwdLoginWindow(FunSdk.getActivity(), loginTypes);
        FunViewManager.showView( pwdLoginWindow);
        pwdLoginWindow.setOnPwdLoginListener(new OnPwdListener() {   //设置账号和密码登录的回调函数
            @Override
            public void onPwdLogin(String account, String password) {  //登录的回调函数
                // A captcha shown by login is laid over pwdLoginWindow, so the window is created
                // before any submission can arrive.
                PwdModel.this.login(account, password);
            }

            @Override
            public void onThirdLogin(Constant.LoginType type) {   //点击第三方登录的回调函数,参数是第三方登录的类型
                UIManager.getInstance().handleLogin(type.code);
            }
        });
    }
}
