/*
 * Builds analytics events for the account and user-center screens and hands each one, as a JSON
 * string, to the BI callback obtained from FunSdk. Each void reporting method asks FunSdk for the
 * callback and skips building JSON when it is null. Otherwise it starts from getBaseDetail, adds a
 * "type" key and event-specific keys, serializes the object and passes it with the ACCOUNT_CMS
 * channel name. The obtain* methods build the same payload strings without sending them. The only
 * shared state is mBindViewInfo: showBind writes it and obtainClickBind reads it, so the bind page
 * must be reported before its cancel.
 */
package com.obterex.sdk.account.bi;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.interfaces.BIInterface;
import com.milavia.sdk.base.utils.FunJson;

import org.json.JSONObject;

public class BIUtils {
    public static final String TAG = "FunBiUtils";

    /**
     * Holds the arguments of the latest showBind call and is null until showBind first runs. Every
     * later showBind replaces it, and obtainClickBind reads all three of its fields.
     */
    private static BindViewInfo mBindViewInfo;
    /**
     * Channel name passed as the first argument of every onBiCallback call here, so all events
     * share one stream and are told apart by their "type" key.
     */
    public static final String ACCOUNT_CMS = "fp_user_center";
    /**
     * Labels for the "from" key: showLogin and clickLogin choose between FROM_BIND and
     * FROM_SWITCH, and loginPageLoading falls back to FROM_USER_CENTER.
     */
    public static final String FROM_USER_CENTER = "open_user_center";
    public static final String FROM_SWITCH = "change_fp";
    public static final String FROM_BIND = "bind";
    public static final String FROM_RELIEVE_BIND = "relieve_bind";
    public static final String LOGIN_PHONE = "phone";
    public static final String LOGIN_CODE = "code";
    public static final String LOGIN_MAIL = "mail";
    public static final String LOGIN_GUEST = "guest";
    public static final String LOGIN_SESSION = "session";
    /**
     * Page origins passed as the int fromType. showLogin and clickLogin test only for
     * PAGE_TYPE_BIND_ROLE, while loginPageLoading gives each of these three, plus the bare value
     * 4, its own label.
     */
    public static final int PAGE_TYPE_SWITCH = 1;
    public static final int PAGE_TYPE_BIND_ROLE = 2;
    public static final int PAGE_TYPE_VERIFY = 3;
    /**
     * Result strings; clickBindCancel and clickSwitchRoleCancel send RESULT_CANCEL as the "result"
     * value.
     */
    public static final String RESULT_CANCEL = "cancel";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";

    /**
     * Creates a new JSONObject on every call, so each event gets its own datafrom and sys_version
     * entries and keys put on one event never show up in another.
     */
    public static JSONObject getBaseDetail() {
        JSONObject result = new JSONObject();
        FunJson.put(result, "datafrom", "sdk");
        FunJson.put(result, "sys_version", "v1.0.1");
        return result;
    }

    /**
     * 用户中心加载完成
     */
    public static void userCenterLoadComplete(String fpUid) {
        // The callback is fetched on each call rather than kept in a field, so whatever FunSdk
        // returns at this moment decides whether this event is sent.
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            // Null and empty ids are both replaced by the string "0", so param_fp_uid is never
            // null or empty. For example, "" becomes "0" and "12345" passes through unchanged.
            // Many methods below repeat this rule.
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "user_center_page_loading");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * Unlike the page-loading events, fpUid is passed through with no "0" substitution. success is
     * flattened to 1 or 0 under "result", and failReason is put whatever the outcome.
     */
    public static void loginUserCenter(String fpUid, String loginType, boolean success, String failReason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "login_in");
            FunJson.put(biDetail, "fp_uid", fpUid);
            FunJson.put(biDetail, "login_type", loginType);
            FunJson.put(biDetail, "result", success ? 1 : 0);
            FunJson.put(biDetail, "reason", failReason);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 设备绑定了FPUhid，用户中心加载完成
     */
    public static void userCenterLoadComplete(String fpUid, int loadResult, String failReason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            // The same id rule as the one-argument overload, but under the type
            // "user_center_loading". loadResult is sent as given under "is_succeed", and
            // failReason is stored under the key "from".
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "user_center_loading");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "is_succeed", loadResult);
            FunJson.put(biDetail, "from", failReason);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 用户中心点击切换按钮
     */
    public static void showSwitchAccountView(String recentUid, String clickFrom) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            // recentUid gets the null-or-empty to "0" rule, and clickFrom is reported as the
            // "icon_id" of a "user_center_click" event.
            if (recentUid == null || recentUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = recentUid;
            }
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "user_center_click");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "icon_id", clickFrom);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 点击对应 game icon
     *
     * @param iconType    icon type
     * @param recentLogin recent login type
     */
    public static void clickUserCenter(String iconType, String recentLogin) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // The JSON is built by obtainUserCenter, so the same payload is also available without
            // a callback.
            biInterface.onBiCallback(ACCOUNT_CMS, obtainUserCenter(iconType, recentLogin));
        }
    }

    /**
     * Writes "click_game_icon" to both "action" and "type". iconType becomes "icon_id" and
     * recentLogin becomes "fp_uid", with no "0" substitution.
     */
    public static String obtainUserCenter(String iconType, String recentLogin) {
        JSONObject info = getBaseDetail();
        FunJson.put(info, "action", "click_game_icon");
        FunJson.put(info, "type", "click_game_icon");
        FunJson.put(info, "fp_uid", recentLogin);
        FunJson.put(info, "icon_id", iconType);
        return info.toString();
    }

    /**
     * 插入 Facebook、Google、Twitter 登陆方式调用埋点
     */
    public static void clickFPXLogin(String loginType) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            biInterface.onBiCallback(ACCOUNT_CMS, obtainFPXLogin(loginType));
        }
    }

    /**
     * Reduces loginType to one of five labels. facebook, google, twitter and guest pass through,
     * and any other string becomes "fp"; for example, "mail" gives login_type "fp".
     */
    public static String obtainFPXLogin(String loginType) {
        JSONObject info = getBaseDetail();
        String login_type;
        // A switch on a String calls loginType.hashCode(), so a null loginType throws
        // NullPointerException here rather than reaching the default branch.
        switch (loginType) {
            case "facebook":
                login_type = "facebook";
                break;
            case "google":
                login_type = "google";
                break;
            case "twitter":
                login_type = "twitter";
                break;
            case "guest":
                login_type = "guest";
                break;
            default:
                login_type = "fp";
                break;
        }
        FunJson.put(info, "type", "call_login_interface");
        FunJson.put(info, "login_type", login_type);
        return info.toString();
    }

    /**
     * 各平台FPX 用户登陆成功/失败
     *
     * @param fpuid     FPUID
     * @param loginType 登陆方式
     * @param isSuccess 是否成功
     * @param failInfo  失败原因
     */
    public static void clickFPXLoginFinish(String fpuid, String loginType, boolean isSuccess, String failInfo) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            JSONObject biDetail = getBaseDetail();
            // The id of a third-party login result goes under "account_id" rather than "fp_uid",
            // and isSuccess becomes 1 or 0 under "is_succeed".
            FunJson.put(biDetail, "type", "FPX_login_result");
            FunJson.put(biDetail, "account_id", fpuid);
            FunJson.put(biDetail, "login_type", loginType);
            FunJson.put(biDetail, "is_succeed", isSuccess ? 1 : 0);
            FunJson.put(biDetail, "reason", failInfo);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 显示登录界面
     */
    public static void showLogin(String recentLogin, int fromType) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // Only PAGE_TYPE_BIND_ROLE maps to "bind"; every other value becomes "change_fp". For
            // example, fromType 3 (PAGE_TYPE_VERIFY) sends from "change_fp".
            String from = fromType == PAGE_TYPE_BIND_ROLE ? FROM_BIND : FROM_SWITCH;
            biInterface.onBiCallback(ACCOUNT_CMS, obtainShowLogin(recentLogin, from));
        }
    }

    /**
     * recentLogin is reported under "login_account" and from is written as given, so direct
     * callers may pass any label, not only the two that showLogin picks.
     */
    public static String obtainShowLogin(String recentLogin, String from) {
        JSONObject info = getBaseDetail();
        FunJson.put(info, "action", "start_login_in");
        FunJson.put(info, "type", "start_login_in");
        FunJson.put(info, "login_account", recentLogin);
        FunJson.put(info, "from", from);
        return info.toString();
    }

    /**
     * 登录成功,验证码有效/无效
     *
     * @param isValidate 是否有效
     * @param fpUid      fpuid
     * @param userName   当前游戏内用户名
     */
    public static void verificationCodeResult(boolean isValidate, String fpUid, String userName) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            // After the usual id rule, userName is sent under "number" and isValidate becomes 1 or
            // 0 under "is_succeed".
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "verification_code_check");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "number", userName);
            FunJson.put(biDetail, "is_succeed", isValidate ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * Shares the type "verification_code_check" with verificationCodeResult but uses the keys
     * "operate_type" and "result" instead of "number" and "is_succeed". fpUid is sent without the
     * "0" substitution, so the two forms differ only in their keys.
     */
    public static void verificationResult(String fpUid, String operateType, boolean isSucceed) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "verification_code_check");
            FunJson.put(biDetail, "operate_type", operateType);
            FunJson.put(biDetail, "fp_uid", fpUid);
            FunJson.put(biDetail, "result", isSucceed ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 显示绑定账号页面
     */
    public static void showBind(String fpUid, String loginType, String roleName) {
        // The context is saved before the callback check, so it is recorded even when no BI
        // callback exists, and a later obtainClickBind can still read it.
        mBindViewInfo = new BindViewInfo(fpUid, loginType, roleName);
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            biInterface.onBiCallback(ACCOUNT_CMS, obtainShowBind(fpUid, loginType, roleName));
        }
    }

    /**
     * Builds the "start_bind" payload from explicit arguments. obtainClickBind builds the same
     * action and keys from the saved mBindViewInfo and adds a "result".
     */
    public static String obtainShowBind(String fpUid, String loginType, String roleName) {
        JSONObject info = getBaseDetail();
        FunJson.put(info, "action", "start_bind");
        FunJson.put(info, "type", "start_bind");
        FunJson.put(info, "fp_uid", fpUid);
        FunJson.put(info, "login_account", loginType);
        FunJson.put(info, "name", roleName);
        return info.toString();
    }

    /**
     * 切换账号页面点击icon
     */
    public static void showSwitchAccountViewClick(String fpUid, String iconId) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            // Same shape as showSwitchAccountView, with the id rule and "icon_id", but under the
            // type "switch_account_page_click_icon".
            FunJson.put(biDetail, "type", "switch_account_page_click_icon");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "icon_id", iconId);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 进入绑定账号界面
     */
    public static void showChangeAccountView(String loginId, String fpUid) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            // loginId is sent unchanged under "number" alongside the normalized fp_uid.
            FunJson.put(biDetail, "type", "remind_fpuid_bound_page_loading");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "number", loginId);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 账号解绑页面点击icon
     */
    public static void showChangeAccountViewClick(String loginId, String fpUid, String iconId) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            // The click counterpart of showChangeAccountView: the same "number" and fp_uid keys,
            // plus the clicked "icon_id".
            FunJson.put(biDetail, "type", "remind_fpuid_bound_page_click_icon");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "number", loginId);
            FunJson.put(biDetail, "icon_id", iconId);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 登录方式加载页
     */
    public static void loginPageLoading(String recentUid, int fromType) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "login_page_loading");
            // recentUid is sent as given here; this method has no "0" substitution.
            FunJson.put(biDetail, "fp_uid", recentUid);
            String from;
            // Maps fromType to a "from" label: 1 gives switch_account_page, 3 gives login_verify,
            // 2 gives bind_role and the literal 4 gives login. Any other value, such as 0 or -1,
            // falls back to "open_user_center".
            switch (fromType) {
                case PAGE_TYPE_SWITCH:
                    from = "switch_account_page";
                    break;
                case PAGE_TYPE_VERIFY:
                    from = "login_verify";
                    break;
                case PAGE_TYPE_BIND_ROLE:
                    from = "bind_role";
                    break;
                case 4:
                    from = "login";
                    break;
                default:
                    from = FROM_USER_CENTER;
                    break;
            }
            FunJson.put(biDetail, "from", from);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 选择登录方式
     */
    public static void selectLoginWay(String loginWay) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "select_login_way");
            // loginWay is sent as given under "login_type", without the five-label reduction that
            // obtainFPXLogin applies.
            FunJson.put(biDetail, "login_type", loginWay);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 注销成功/失败
     *
     * @param fpUid     FPUID
     * @param loginType 登陆方式
     * @param isSucceed 是否注销成功
     */
    public static void deleteAccount(String fpUid, String loginType, boolean isSucceed) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "cancel_account");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            // loginType is stored under "account_id", and isSucceed becomes 1 or 0 under "result".
            FunJson.put(biDetail, "account_id", loginType);
            FunJson.put(biDetail, "result", isSucceed ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 第三方SDK绑定成功/失败
     *
     * @param fpUid     FPUID
     * @param loginType 登陆方式
     * @param reason    是否成功
     */
    public static void thirdBindResult(String fpUid, String loginType, boolean reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "third_app_bind");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "third_code", loginType);
            // The boolean parameter named reason is the success flag: true sends is_succeed 1 and
            // false sends 0. loginType is reported as "third_code".
            FunJson.put(biDetail, "is_succeed", reason ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 第三方SDK解绑
     *
     * @param fpUid     FPUID
     * @param loginType 登陆方式
     */
    public static void thirdCancelResult(String fpUid, String loginType) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            // The unbind event carries only the normalized fp_uid and "third_code"; it has no
            // success field.
            FunJson.put(biDetail, "type", "cancel_third_bind");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "third_code", loginType);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 登录界面获取验证码
     */
    public static void getVerificationCodeResult(String loginType, String fpUid, boolean isSucceed) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "get_verification_code");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            // In this three-argument overload loginType goes under "number", and the flag becomes
            // "is_succeed".
            FunJson.put(biDetail, "number", loginType);
            FunJson.put(biDetail, "is_succeed", isSucceed ? 1 : 0);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 获取验证码动作
     */
    public static void getVerificationCodeResult(String fpUid, String fromType, boolean isSucceed, String failInfo) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            // Same type as the three-argument overload, which is told apart by argument count.
            // This one sends "operate_type", "result" and "reason" instead of "number" and
            // "is_succeed".
            FunJson.put(biDetail, "type", "get_verification_code");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "operate_type", fromType);
            FunJson.put(biDetail, "result", isSucceed ? 1 : 0);
            FunJson.put(biDetail, "reason", failInfo);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 获取验证码
     */
    public static void getVerificationCodeClick(String fpUid, String fromType) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (fpUid == null || fpUid.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = fpUid;
            }
            JSONObject biDetail = getBaseDetail();
            // Reported when the user asks for a code, before any result; fromType is sent as
            // "operate_type".
            FunJson.put(biDetail, "type", "get_verification_code_click");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "operate_type", fromType);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * 登录方式
     *
     * @param uid       FPUID
     * @param loginType 登陆方式
     * @param fromType  来源页面类型
     * @param result    登陆结果
     * @param reason    失败原因
     */
    public static void clickLogin(String uid, String loginType, int fromType, String result, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // fromType collapses to FROM_BIND or FROM_SWITCH exactly as in showLogin. result and
            // reason are forwarded as strings, for example RESULT_SUCCESS.
            biInterface.onBiCallback(ACCOUNT_CMS, obtainClickLogin(uid, loginType, fromType == PAGE_TYPE_BIND_ROLE ? FROM_BIND : FROM_SWITCH, result, reason));
        }
    }

    /**
     * Shares the type "login_in" with loginUserCenter, but "result" here is a caller-supplied
     * string rather than 1 or 0, and "action", "login_account" and "from" are added.
     */
    public static String obtainClickLogin(String uid, String loginType, String from, String result, String reason) {
        JSONObject info = getBaseDetail();
        FunJson.put(info, "fp_uid", uid);
        FunJson.put(info, "action", "login_in");
        FunJson.put(info, "type", "login_in");
        FunJson.put(info, "login_account", loginType);
        FunJson.put(info, "from", from);
        FunJson.put(info, "result", result);
        FunJson.put(info, "reason", reason);
        return info.toString();
    }

    /**
     * 绑定账号点击返回
     */
    public static void clickBindCancel() {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // Reports the cancel against the bind context saved by the last showBind, not against
            // any arguments of its own.
            biInterface.onBiCallback(ACCOUNT_CMS, obtainClickBind(RESULT_CANCEL));
        }
    }

    public static String obtainClickBind(String result) {
        JSONObject info = getBaseDetail();
        FunJson.put(info, "action", "start_bind");
        FunJson.put(info, "type", "start_bind");
        // Precondition: showBind must have run earlier, because mBindViewInfo is null before that
        // and reading mFpUid from it would throw NullPointerException.
        FunJson.put(info, "fp_uid", mBindViewInfo.mFpUid);
        FunJson.put(info, "login_account", mBindViewInfo.mLoginType);
        FunJson.put(info, "name", mBindViewInfo.mRoleName);
        FunJson.put(info, "result", result);
        return info.toString();
    }

    public static void clickSwitchRoleManager(String iconType, String recentLogin) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // The two arguments are passed in the opposite order from this method's parameters:
            // obtainClickSwitchRole takes (recentLogin, iconType). recentLogin becomes "fp_uid"
            // and iconType becomes "icon_id".
            biInterface.onBiCallback(ACCOUNT_CMS, obtainClickSwitchRole(recentLogin, iconType));
        }
    }

    public static String obtainClickSwitchRole(String recentLogin, String iconType) {
        JSONObject info = getBaseDetail();
        FunJson.put(info, "action", "click_change_role");
        FunJson.put(info, "type", "click_change_role");
        FunJson.put(info, "fp_uid", recentLogin);
        FunJson.put(info, "icon_id", iconType);
        return info.toString();
    }

    public static void clickAccountManager(String loginId, String iconId) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            // loginId goes through the null-or-empty to "0" rule and is sent as "fp_uid".
            if (loginId == null || loginId.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = loginId;
            }
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "account_manage_page_icon_click");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            FunJson.put(biDetail, "icon_id", iconId);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    public static void clickSwitchRoleCancel() {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // Uses the one-argument overload, so the cancel event carries only action, type and
            // result "cancel", with no ids.
            biInterface.onBiCallback(ACCOUNT_CMS, obtainSwitchRole(RESULT_CANCEL));
        }
    }

    public static void clickSwitchRoleFail(String recentLoginId, String roleLoginId, String roleLoginType, String roleId, String worldUid) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            // Uses the five-argument overload, which always writes result "fail", whatever the
            // caller's outcome.
            biInterface.onBiCallback(ACCOUNT_CMS, obtainSwitchRole(recentLoginId, roleLoginId, roleLoginType, roleId, worldUid));
        }
    }

    /**
     * roleLoginType is reported under "new_name", roleId under "new_game" and worldUid under
     * "new_world_id". The literal "fail" has the same value as RESULT_FAIL.
     */
    public static String obtainSwitchRole(String recentLoginId, String roleLoginId, String roleLoginType, String roleId, String worldUid) {
        JSONObject info = getBaseDetail();
        FunJson.put(info, "action", "change_uid");
        FunJson.put(info, "type", "change_uid");
        FunJson.put(info, "fp_uid", recentLoginId);
        FunJson.put(info, "new_uid", roleLoginId);
        FunJson.put(info, "new_name", roleLoginType);
        FunJson.put(info, "new_game", roleId);
        FunJson.put(info, "new_world_id", worldUid);
        FunJson.put(info, "result", "fail");
        return info.toString();
    }

    /**
     * Picked over the five-argument overload by argument count; for example, RESULT_CANCEL yields
     * result "cancel" with no id keys.
     */
    public static String obtainSwitchRole(String result) {
        JSONObject info = getBaseDetail();
        FunJson.put(info, "action", "change_uid");
        FunJson.put(info, "type", "change_uid");
        FunJson.put(info, "result", result);
        return info.toString();
    }

    /**
     * 游客账号绑定新账号成功/失败
     *
     * @param guestUid  游客FPUID
     * @param loginType 新账号登陆方式
     * @param bindType  绑定方式
     * @param result    绑定结果 成功1，失败0
     * @param reason    失败原因
     */
    public static void guestBind(String guestUid, String loginType, String bindType, boolean result, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "tourist_bind_result");
            // loginType goes under "account_id" and guestUid under "fp_uid" with no "0"
            // substitution; result becomes 1 or 0.
            FunJson.put(biDetail, "account_id", loginType);
            FunJson.put(biDetail, "fp_uid", guestUid);
            FunJson.put(biDetail, "bind_type", bindType);
            FunJson.put(biDetail, "result", result ? 1 : 0);
            FunJson.put(biDetail, "reason", reason);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * FPX uid 绑定结果回调
     *
     * @param recentLoginId recent fpuid
     * @param roleName      role name
     * @param bindType      bind success or auto bind
     * @param succeed       bind result
     * @param reason        if false failed reason
     */
    public static void bindResult(String recentLoginId, boolean bindType, String roleName, boolean succeed, String reason) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            String param_fp_uid;
            if (recentLoginId == null || recentLoginId.equals("")) {
                param_fp_uid = "0";
            } else {
                param_fp_uid = recentLoginId;
            }
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "bind_result");
            FunJson.put(biDetail, "fp_uid", param_fp_uid);
            // The boolean second parameter bindType becomes "is_change_bind" as 1 or 0, while the
            // String parameter roleName is what fills the "bind_type" key on the next line.
            FunJson.put(biDetail, "is_change_bind", bindType ? 1 : 0);
            FunJson.put(biDetail, "bind_type", roleName);
            FunJson.put(biDetail, "result", succeed ? 1 : 0);
            FunJson.put(biDetail, "reason", reason);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * FPX 绑定 uid
     *
     * @param fpuid     FPUID
     * @param loginName 登陆名
     */
    public static void bindFPX(String fpuid, String loginName) {
        BIInterface biInterface = FunSdk.getBiInterface();
        if (biInterface != null) {
            JSONObject biDetail = getBaseDetail();
            FunJson.put(biDetail, "type", "account_fpuid_bind");
            // loginName is reported as "account_id" and fpuid as "fp_uid", both as given, with no
            // success flag.
            FunJson.put(biDetail, "account_id", loginName);
            FunJson.put(biDetail, "fp_uid", fpuid);
            biInterface.onBiCallback(ACCOUNT_CMS, biDetail.toString());
        }
    }

    /**
     * Plain holder of the three showBind arguments, with public mutable fields. Its constructor is
     * package-private, and its argument order (fpUid, loginType, roleName) differs from the field
     * order.
     */
    public static class BindViewInfo {
        public String mRoleName;
        public String mFpUid;
        public String mLoginType;

        BindViewInfo(String fpUid, String loginType, String roleName) {
            mRoleName = roleName;
            mFpUid = fpUid;
            mLoginType = loginType;
        }
    }
}
