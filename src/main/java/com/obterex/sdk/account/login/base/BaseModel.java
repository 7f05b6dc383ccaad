/*
 * Holds a page id and builds the list of login types a login page offers, from the SDK info and
 * UIManager.isShowWx, which UIManager.handleLogin sets before the pages open.
 */
package com.obterex.sdk.account.login.base;

import android.content.Context;

import com.obterex.sdk.account.FPAccountSDK;
import com.obterex.sdk.account.FPInfo;
import com.obterex.sdk.account.login.manager.UIManager;

import java.util.ArrayList;

public class BaseModel {

    public String PAGE_ID =  "";
    private Context context;

    public BaseModel(Context context) {
        this.context = context;
    }

    /**
     * Phone is always first; account and wechat follow only when their flags are on, so with both
     * flags set the list is PHONE, ACCOUNT, WECHAT.
     */
    public ArrayList<Constant.LoginType> getLoginTypes() {
        ArrayList<Constant.LoginType> list = new ArrayList<>();
        list.add(Constant.LoginType.KEY_LOGIN_TYPE_PHONE);
        final FPInfo fpInfo = FPAccountSDK.getInstance().getFpInfo();
        if (fpInfo != null && fpInfo.isShowAccountLogin) {
            list.add(Constant.LoginType.KEY_LOGIN_TYPE_ACCOUNT);
        }
        if (UIManager.isShowWx) {
            list.add(Constant.LoginType.KEY_LOGIN_TYPE_WECHAT);
        }
        return list;
    }

    public void onCreate() {}

    public void setPageId(String pageId) {
        this.PAGE_ID = pageId;
    }
}
