/*
 * Builds analytics events for the account, login, binding, verification-code and domain-IP screens
 * as JSON text and hands them to the BIInterface from FunSdk.getBiInterface(). Each public event
 * method fetches that interface, builds a JSON object starting from getBaseDetail, and calls
 * onBiCallback with a category string and the JSON. If no interface is registered, nothing is
 * built or sent. Most events use ACCOUNT_CMS; hostRequest uses DOMAIN_FAIL and getIPStatus uses
 * OBTAIN_IP. showBind stores a BindViewInfo in static state, and clickBindCancel later reads it
 * through obtainClickBind, so showBind must come first.
 */
package com.milavia.sdk.base.utils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;

import org.json.JSONObject;

public class FunBiUtils {
    public static final String TAG = "FunBiUtils";

    /**
     * Written by every showBind call and read only by obtainClickBind; it stays null until the
     * first showBind, and each later call replaces it.
     */
    private static BindViewInfo mBindViewInfo;

    /**
     * Category strings passed as the first argument of onBiCallback, telling the receiver which
     * kind of event the JSON holds.
     */
    public static final String ACCOUNT_CMS = "fp_user_center";
    public static final String OBTAIN_IP = "obtain_ip";
    public static final String DOMAIN_FAIL = "domain_fail";

    /**
     * Values for the "result" field: cancel methods pass RESULT_CANCEL, and the five-argument
     * obtainSwitchRole always writes RESULT_FAIL.
     */
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";
    public static final String RESULT_CANCEL = "cancel";

    /**
     * Only PAGE_TYPE_BIND_ROLE is compared here; showLogin and clickLogin map 2 to FROM_BIND and
     * any other int, 1 and 3 included, to FROM_SWITCH.
     */
    public static final int PAGE_TYPE_SWITCH = 1;           //切换页面
    public static final int PAGE_TYPE_BIND_ROLE = 2;        //绑定角色ID页面
    public static final int PAGE_TYPE_VERIFY = 3;           //验证页面

    public static final String FROM_SWITCH = "change_fp";           //改绑页面
    public static final String FROM_BIND = "bind";                  //绑定角色ID页面
    public static final String FROM_USER_CENTER = "open_user_center";                  //用户中心
    public static final String FROM_RELIEVE_BIND = "relieve_bind";//用户中心-解绑后登录

    public static final String LOGIN_PHONE = "phone";//手机登录
    public static final String LOGIN_MAIL = "mail";//邮箱登录
    public static final String LOGIN_SESSION = "session";//session登录
    public static final String LOGIN_CODE = "code";//验证码登录


    /**
     * 登录FP账号
     */
    public static void showLogin(String number, int loginType) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            // The number goes under "login_account" and the mapped source under "from"; for
            // example loginType 2 gives from "bind" and loginType 1 gives "change_fp".
            callback.onBiCallback(ACCOUNT_CMS, obtainShowLogin(number, loginType == PAGE_TYPE_BIND_ROLE ? FROM_BIND : FROM_SWITCH));
        }
    }

    /**
     * 选择登录方式
     */
    public static void selectLoginWay(String type) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "select_login_way");
            FunJson.put(jsonObject, "login_type", type);
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    /**
     * 登录FP账号
     */
    public static void clickLogin(String fpUid, String number, int loginType,
                                  String loginResult, String resultMsg) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            // Same page-type mapping as showLogin; fpUid is written as given, without the "0"
            // substitution some other events apply.
            callback.onBiCallback(ACCOUNT_CMS, obtainClickLogin(fpUid, number, loginType == PAGE_TYPE_BIND_ROLE ? FROM_BIND : FROM_SWITCH, loginResult, resultMsg));
        }
    }

    /**
     * 验证码校验结果
     */
    public static void verificationCodeResult(boolean result, String fpUid) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "verification_code_check");
            // A null or empty id is sent as "0", so the field is never blank: "" becomes "0" and
            // "123" stays "123".
            FunJson.put(jsonObject, "fp_uid", fpUid == null || fpUid.equals("") ? "0" : fpUid);
            // Here is_succeed is a JSON boolean, while getVerificationCodeResult sends "1"/"0"
            // strings and userCenterLoadComplete sends whatever string the caller gives.
            FunJson.put(jsonObject, "is_succeed", result);
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    /**
     * 点击绑定用户
     */
    public static void clickBindCancel() {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            // obtainClickBind reads mBindViewInfo; if showBind has never run, that field is null
            // and the call throws NullPointerException, but only when a BI interface is
            // registered.
            callback.onBiCallback(ACCOUNT_CMS, obtainClickBind(RESULT_CANCEL));
        }
    }

    /**
     * 切换角色
     */
    public static void clickSwitchRoleFail(String number, String newUid, String newName,
                                           String newGame, String newWorldId) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            // The failure variant: obtainSwitchRole sets result to "fail" itself, so callers
            // supply only the role details.
            callback.onBiCallback(ACCOUNT_CMS, obtainSwitchRole(number, newUid, newName, newGame, newWorldId));
        }
    }

    /**
     * 切换角色
     */
    public static void clickSwitchRoleCancel() {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            // The one-argument overload sends just action, type and result "cancel", with no uid
            // or role fields.
            callback.onBiCallback(ACCOUNT_CMS, obtainSwitchRole(RESULT_CANCEL));
        }
    }

    /**
     * 用户中心
     */
    public static void clickUserCenter(String number, String bizUid) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            // obtainUserCenter writes bizUid under "fp_uid" and number under "icon_id", so the
            // argument names do not match the keys.
            callback.onBiCallback(ACCOUNT_CMS, obtainUserCenter(number, bizUid));
        }
    }

    /**
     * 切换管理
     */
    public static void clickSwitchRoleManager(String number, String bizUid) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            // Arguments are passed in (bizUid, number) order; obtainClickSwitchRole likewise
            // writes bizUid as "fp_uid" and number as "icon_id".
            callback.onBiCallback(ACCOUNT_CMS, obtainClickSwitchRole(bizUid, number));
        }
    }

    /**
     * 绑定角色ID
     */
    public static void showBind(String number, String loginType, String roleName) {
        // Stored before the callback check, so a later clickBindCancel has data even if no BI
        // interface was registered when the bind page showed.
        mBindViewInfo = new BindViewInfo(number, loginType, roleName);
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            callback.onBiCallback(ACCOUNT_CMS, obtainShowBind(number, loginType, roleName));
        }
    }

    /**
     * 切换剩余页面
     */
    public static void showSwitchAccountView(String number, String from) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "switch_fpuid_page_loading");
            // The source tag is sent as given, for example FROM_SWITCH or FROM_USER_CENTER; only
            // the id gets the "0" fallback.
            FunJson.put(jsonObject, "fp_uid", number == null || number.equals("") ? "0" : number);
            FunJson.put(jsonObject, "from", from);
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    public static void showSwitchAccountViewClick(String number, String bizUid) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "switch_account_page_click_icon");
            FunJson.put(jsonObject, "fp_uid", number == null || number.equals("") ? "0" : number);
            // Carries the id of the clicked icon rather than a user id.
            FunJson.put(jsonObject, "icon_id", bizUid);
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    /**
     * 用户中心加载完成
     */
    public static void userCenterLoadComplete(String number, String result, String from) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "user_center_loading");
            FunJson.put(jsonObject, "fp_uid", number == null || number.equals("") ? "0" : number);
            // The result string is passed through as is; no mapping to "1"/"0" or a boolean is
            // done here.
            FunJson.put(jsonObject, "is_succeed", result);
            FunJson.put(jsonObject, "from", from);
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    /**
     * 点击绑定用户
     */
    public static void bindResult(String number, String roleId, String roleName, String result, String resultMsg) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            // Reassigns the local parameter only, so "fp_uid" is "0" for a null or empty number;
            // the other fields go out as given.
            if (number == null || number.equals("")) {
                number = "0";
            }
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "bind_result");
            FunJson.put(jsonObject, "fp_uid", number);
            FunJson.put(jsonObject, "name", roleName);
            FunJson.put(jsonObject, "uid", roleId);
            FunJson.put(jsonObject, "result", result);
            FunJson.put(jsonObject, "reason", resultMsg);
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    /**
     * 请求域名IP
     *
     * @param realmName 域名地址
     * @param realmCode 域名代码
     */
    public static void hostRequest(String realmName, int realmCode) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            // No "type" field is added; the DOMAIN_FAIL category alone identifies this event.
            FunJson.put(jsonObject, "realm_name", realmName);
            FunJson.put(jsonObject, "realm_code", realmCode);
            callback.onBiCallback(DOMAIN_FAIL, jsonObject.toString());
        }
    }

    /**
     * 获取请求域名IP
     */
    public static void getIPStatus(boolean isOpen, String reason) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            // Inverted code under the key "reslut" as it stands: isOpen true sends 0 and false
            // sends 1.
            FunJson.put(jsonObject, "reslut", isOpen ? 0 : 1);
            FunJson.put(jsonObject, "reason", reason);
            callback.onBiCallback(OBTAIN_IP, jsonObject.toString());
        }
    }

    /**
     * 获取验证码点击
     *
     * @param number    号码
     * @param fpAccount Fp uid
     */
    public static void getVerificationCodeClick(String number, String fpAccount) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "get_verification_code_click");
            // The fallback applies to fpAccount only; the phone or mail number goes under "number"
            // unchanged.
            FunJson.put(jsonObject, "fp_uid", fpAccount == null || fpAccount.equals("") ? "0" : fpAccount);
            FunJson.put(jsonObject, "number", number);
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    /**
     * 获取验证码
     */
    public static void getVerificationCodeResult(String number, String fpAccount, boolean succeed) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "get_verification_code");
            FunJson.put(jsonObject, "fp_uid", fpAccount == null || fpAccount.equals("") ? "0" : fpAccount);
            FunJson.put(jsonObject, "number", number);
            // Encoded as strings, so true sends "1" and false sends "0".
            FunJson.put(jsonObject, "is_succeed", succeed ? "1" : "0");
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }




    /**
     * 切换账号弹窗弹框
     */
    public static void showChangeAccountViewClick(String number, String bizUid, String from) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "remind_fpuid_bound_page_click_icon");
            // Unlike most events here, bizUid rather than number fills "fp_uid" (with "0" for null
            // or empty), and the from argument fills "icon_id".
            FunJson.put(jsonObject, "fp_uid", bizUid == null || bizUid.equals("") ? "0" : bizUid);
            FunJson.put(jsonObject, "number", number);
            FunJson.put(jsonObject, "icon_id", from);
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    public static void showChangeAccountView(String number, String bizUid) {
        BIInterface callback = FunSdk.getBiInterface();
        if (null != callback) {
            JSONObject jsonObject = getBaseDetail();
            FunJson.put(jsonObject, "type", "remind_fpuid_bound_page_loading");
            FunJson.put(jsonObject, "fp_uid", bizUid == null || bizUid.equals("") ? "0" : bizUid);
            FunJson.put(jsonObject, "number", number);
            callback.onBiCallback(ACCOUNT_CMS, jsonObject.toString());
        }
    }

    /**
     * 点击绑定用户后
     */
    public static String obtainClickBind(String result) {
        // The obtain* builders only return JSON text and send nothing; the event methods above
        // pass their result to onBiCallback.
        JSONObject jsonObject = getBaseDetail();
        FunJson.put(jsonObject, "action", "start_bind");
        FunJson.put(jsonObject, "type", "start_bind");
        // mFpUid holds the number given to showBind, so the cancel event repeats the fp_uid, login
        // type and role name of the last bind page shown.
        FunJson.put(jsonObject, "fp_uid", mBindViewInfo.mFpUid);
        FunJson.put(jsonObject, "login_account", mBindViewInfo.mLoginType);
        FunJson.put(jsonObject, "name", mBindViewInfo.mRoleName);
        FunJson.put(jsonObject, "result", result);
        return jsonObject.toString();
    }

    /**
     * 点击切换角色管理后
     */
    public static String obtainClickSwitchRole(String bizUid, String number) {
        JSONObject jsonObject = getBaseDetail();
        FunJson.put(jsonObject, "action", "click_change_role");
        FunJson.put(jsonObject, "type", "click_change_role");
        FunJson.put(jsonObject, "fp_uid", bizUid);
        FunJson.put(jsonObject, "icon_id", number);
        return jsonObject.toString();
    }

    /**
     * 点击角色图标后
     */
    public static String obtainUserCenter(String number, String bizUid) {
        JSONObject jsonObject = getBaseDetail();
        FunJson.put(jsonObject, "action", "click_game_icon");
        FunJson.put(jsonObject, "type", "click_game_icon");
        FunJson.put(jsonObject, "fp_uid", bizUid);
        FunJson.put(jsonObject, "icon_id", number);
        return jsonObject.toString();
    }

    /**
     * 展示登录FP后
     */
    public static String obtainShowLogin(String number, String bizUid) {
        JSONObject jsonObject = getBaseDetail();
        FunJson.put(jsonObject, "action", "start_login_in");
        FunJson.put(jsonObject, "type", "start_login_in");
        FunJson.put(jsonObject, "login_account", number);
        FunJson.put(jsonObject, "from", bizUid);
        return jsonObject.toString();
    }

    /**
     * 点击登录FP后
     */
    public static String obtainClickLogin(String accountId, String number, String from, String result, String reason) {
        JSONObject jsonObject = getBaseDetail();
        FunJson.put(jsonObject, "fp_uid", accountId);
        FunJson.put(jsonObject, "action", "login_in");
        FunJson.put(jsonObject, "type", "login_in");
        FunJson.put(jsonObject, "login_account", number);
        FunJson.put(jsonObject, "from", from);
        FunJson.put(jsonObject, "result", result);
        FunJson.put(jsonObject, "reason", reason);
        return jsonObject.toString();
    }

    /**
     * 点击角色绑定后
     */
    public static String obtainShowBind(String number, String loginType, String roleName) {
        JSONObject jsonObject = getBaseDetail();
        FunJson.put(jsonObject, "action", "start_bind");
        FunJson.put(jsonObject, "type", "start_bind");
        // Same action and type as obtainClickBind but with no "result", so showing the bind page
        // differs from cancelling it only by that field.
        FunJson.put(jsonObject, "fp_uid", number);
        FunJson.put(jsonObject, "login_account", loginType);
        FunJson.put(jsonObject, "name", roleName);
        return jsonObject.toString();
    }

    /**
     * 切换角色后
     */
    public static String obtainSwitchRole(String number, String newUid, String newName, String newGame, String newWorldId) {
        JSONObject jsonObject = getBaseDetail();
        FunJson.put(jsonObject, "action", "change_uid");
        FunJson.put(jsonObject, "type", "change_uid");
        FunJson.put(jsonObject, "fp_uid", number);
        FunJson.put(jsonObject, "new_uid", newUid);
        FunJson.put(jsonObject, "new_name", newName);
        FunJson.put(jsonObject, "new_game", newGame);
        FunJson.put(jsonObject, "new_world_id", newWorldId);
        // The result is fixed; clickSwitchRoleFail is the only caller in this class.
        FunJson.put(jsonObject, "result", RESULT_FAIL);
        return jsonObject.toString();
    }

    /**
     * 切换角色后
     */
    public static String obtainSwitchRole(String number) {
        JSONObject jsonObject = getBaseDetail();
        FunJson.put(jsonObject, "action", "change_uid");
        FunJson.put(jsonObject, "type", "change_uid");
        // The argument fills "result" despite its name; clickSwitchRoleCancel passes
        // RESULT_CANCEL.
        FunJson.put(jsonObject, "result", number);
        return jsonObject.toString();
    }

    /**
     * Holds the values from the last showBind so a later cancel event can repeat them; the
     * package-private constructor means only code in this package can create one.
     */
    public static class BindViewInfo {
        public String mRoleName;
        public String mLoginType;
        public String mFpUid;

        BindViewInfo(String fpUid, String loginType, String roleName) {
            mRoleName = roleName;
            mFpUid = fpUid;
            mLoginType = loginType;
        }
    }

    /**
     * Returns a new object each call, so events never share state; every payload starts with these
     * two keys before the event's own fields are added.
     */
    public static JSONObject getBaseDetail() {
        JSONObject jsonObject = new JSONObject();
        FunJson.put(jsonObject, "datafrom", "sdk");
        FunJson.put(jsonObject, "sys_version", "v1.0.1");
        return jsonObject;
    }
}
