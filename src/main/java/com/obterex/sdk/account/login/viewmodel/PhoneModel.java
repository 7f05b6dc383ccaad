/*
 * Builds and shows the phone verification-code login window and runs the login request it
 * triggers. onCreate clears every view managed by FunViewManager and offers the other login types
 * as alternatives. It routes the window's phone submission into login, while any other chosen type
 * goes to UIManager. login reports success to AccountManager and CallbackManager, shows a captcha
 * and repeats the same request when the server asks for one, and otherwise shows the server
 * message.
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
import com.obterex.sdk.account.login.listener.OnPhoneListener;
import com.obterex.sdk.account.login.manager.UIManager;
import com.obterex.sdk.account.login.view.PhoneLoginWindow;
import com.obterex.sdk.account.utils.FPToast;

import java.util.ArrayList;

public class PhoneModel extends BaseModel {

    private PhoneLoginWindow phoneLoginWindow;

    public PhoneModel(Context context) {
        super(context);
    }

    /**
     * Parameters arrive as area then phone, but FPAccountAPI.login takes phone before area, so the
     * order is swapped in the call below.
     */
    private void login(int type, String area, String phone, String code) {
        FPAccountAPI.login(type, phone, area, code, result -> {
            if (result.code == 0) {
                // Success needs a result code of 0, and the data is cast to FPUser, so the API
                // must hand back that type here.
                AccountManager.getInstance().loginSuccess(null, (FPUser) result.data);
                CallbackManager.getInstance().setLoginAccountSuccess();  //登录成功
                CallbackManager.getInstance().callLoginAccount();

            } else if (result.code == 110011) {
                // 展示滑块验证
                SMCaptchaManager.getInstance().showSmCaptcha(
                        FunSdk.getAppContext(),
                        phoneLoginWindow,
                        phoneLoginWindow.getSizeAdapter(),
                        () -> {
                            // Once the captcha is passed the identical request is sent again; if
                            // the server answers 110011 again the captcha is shown again, with no
                            // limit on repeats.
                            login(type, area, phone, code);
                        });
            } else if(result.code == 110017) {
                // Unlike other failures, 110017 also closes the user-center view after showing the
                // message.
                FPToast.show( result.msg,false);
                // 登录被封号
                FunViewManager.closeView("fp-user-center",PAGE_ID);
            } else {
                FPToast.show( result.msg,false);
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Constant.LoginType exclusiveLoginType = Constant.LoginType.KEY_LOGIN_TYPE_PHONE;
        // Runs before showView so the new window ends up as the only managed view on screen.
        FunViewManager.cleanAllViews();  //删除所有的view
        ArrayList<Constant.LoginType> loginTypes = getLoginTypes();
        // Removes phone login so the window lists only other ways in; ArrayList.remove deletes
        // just the first matching entry.
        loginTypes.remove(exclusiveLoginType);
        phoneLoginWindow = new PhoneLoginWindow(FunSdk.getActivity(), loginTypes);  //创建手机号登录的界面
        FunViewManager.showView(phoneLoginWindow);   //展示界面
        phoneLoginWindow.setLoginUIListener(new OnPhoneListener() {
            @Override
            public void onPhoneVerificationCodeLogin(String phone, String area, String code) {
                PhoneModel.this.login(Constant.LoginType.KEY_LOGIN_TYPE_PHONE.code, area, phone, code);
            }

            @Override
            public void onThirdLogin(Constant.LoginType type) {
                UIManager.getInstance().handleLogin(type.code);
            }
        });
    }
}
