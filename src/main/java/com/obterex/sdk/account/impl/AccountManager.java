/*
 * Keeps the signed-in user in memory and stores two records in shared preferences: the current
 * account as one JSON object, and a login history as a JSON array of at most ten entries with the
 * newest first. Login, bind and unbind each set the in-memory user, overwrite the current record
 * and may rewrite the history, and bind and unbind also post a bind-success event. Each history
 * writer also increments a per-account counter stored under the decimal uid, which getLoginHistory
 * copies into each entry it returns. Readers rebuild LoginHistory objects field by field from the
 * same JSON keys the writers use.
 */
package com.obterex.sdk.account.impl;

import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.obterex.sdk.account.FPRole;
import com.obterex.sdk.account.bean.FPUser;
import com.obterex.sdk.account.bean.LoginHistory;
import com.obterex.sdk.account.notify.EventHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {

    /**
     * Last user passed to a login, bind or unbind; CallbackManager hands it to success callbacks,
     * and it stays null until one of those has run.
     */
    private FPUser fpUser;
    private static AccountManager instance = null;
    /**
     * Preference key for the history JSON array; the current-account key below holds a single JSON
     * object, or an empty string after clearCurrentLogin.
     */
    private static final String KEY__ACCOUNT_LOGIN_HISTORY = "FP_SDK__ACCOUNT_LOGIN_HISTORY";
    private static final String KEY__ACCOUNT_LOGIN_CURRENT = "FP_SDK__ACCOUNT_LOGIN_CURRENT";


    public static AccountManager getInstance() {
        if(instance == null) instance = new AccountManager();
        return instance;
    }

    /**
     * Sets memory and the current record before posting the event, so listeners that call
     * getFpUser already see the new user. History is rewritten only when invokeLogin is true, and
     * then only an entry matching both uid and login type is moved to the front.
     */
    public void bindActionSuccess(FPUser user, boolean invokeLogin) {
        fpUser = user;
        saveCurrentAccount(user);
        EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").post();
        if(invokeLogin) {
            saveBindLoginHistory(user);
        }
    }

    /**
     * Unlike bind, this always rewrites the history, and it records the account under the first
     * item of user.bindInfo instead of user.loginType.
     */
    public void unBindActionSuccess(FPUser user){
        fpUser = user;
        saveCurrentAccountFromUnBind(user);
        EventHandler.buildEvent().setTag("EVENT_BIND_ACTION_SUCCESS").post();
        saveUnBindLoginHistory(user);
    }

    /**
     * The role is set after both records are saved and lives only on the in-memory user object,
     * since the stored records are built from uid, type, name, time and session.
     */
    public void loginSuccess(FPRole role, FPUser user) {
        fpUser = user;
        saveCurrentAccount(user);
        saveLoginHistory(user);
        fpUser.fpRole = role;
    }

    public FPUser getFpUser() {
        return fpUser;
    }

    /**
     * Matches stored entries by uid alone, so one account keeps one entry whatever type it last
     * used. A match takes the user's type, session and time, keeps its old name when displayName
     * is null or empty, and moves to index 0. Example: stored [A, B, C] and a login by B gives
     * [B', A, C].
     */
    private static void saveLoginHistory(FPUser user) {
        JSONArray history = FunJson.toJArray(FunSPref.getStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY));
        List<LoginHistory> tmpHistories = new ArrayList<>();
        LoginHistory tmpHistory = null;
        long timestamp = System.currentTimeMillis();
        for (int i = 0; i < history.length(); i++) {
                JSONObject tmp = (JSONObject) FunJson.opt(history, i);
                LoginHistory tmpH = new LoginHistory();
                tmpH.fpUid = FunJson.optLong(tmp, "fpUid");
                tmpH.type = FunJson.optInt(tmp, "type");
                tmpH.name = FunJson.optString(tmp, "name");
                tmpH.time = FunJson.optLong(tmp, "time");
                tmpH.session = FunJson.optString(tmp, "session");

                // Several entries with the same uid collapse to the last one read, because every
                // match replaces tmpHistory and none is added to tmpHistories.
                if (user.fpUid == tmpH.fpUid ) {
                    tmpH.type = user.loginType;
                    tmpH.name = user.displayName == null || user.displayName.isEmpty() ? tmpH.name : user.displayName;
                    tmpH.session = user.sessionKey;
                    tmpH.time = timestamp;
                    tmpHistory = tmpH;
                } else {
                    tmpHistories.add(tmpH);
                }

            }

        LoginHistory lastFirstHistory = tmpHistory;
        // With no stored match, a fresh entry is built straight from the user, so its name is
        // whatever displayName holds.
        if(tmpHistory == null) {
            lastFirstHistory = new LoginHistory(user.fpUid, user.loginType, user.displayName, timestamp, user.sessionKey);
        }
        tmpHistories.add(0, lastFirstHistory);

        // Prepending can only add one entry, so at most the oldest tail entry is dropped: a list
        // of 11 keeps indices 0 to 9.
        if(tmpHistories.size() > 10 ){
            tmpHistories = tmpHistories.subList(0,10);
        }


        JSONArray sArray = new JSONArray();
        for (int i = 0; i < tmpHistories.size(); i++) {
            LoginHistory tmpH = tmpHistories.get(i);
            sArray.put(tmpH.toJObject());
        }


        String saveJson = sArray.toString();
        FunLog.d("[ApiHelper|saveLoginHistory] saved");
        FunSPref.putStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY, saveJson);



        // per-account login counter, keyed by the uid
        String uid = Long.toString(user.fpUid);
        // Counter key is the uid as decimal text, so uid 42 uses key "42"; it is incremented on
        // every history write, not only on fresh logins.
        int count = FunSPref.getInt(FunSdk.getAppContext(), uid);
        FunSPref.putInt(FunSdk.getAppContext(), uid, count+1);

    }
    /**
     * Same steps as saveLoginHistory, but an entry matches only when both uid and type equal the
     * user's, so the same uid under another type remains a separate entry. A match keeps its type,
     * which already equals loginType.
     */
    private static void saveBindLoginHistory(FPUser user) {
        JSONArray history = FunJson.toJArray(FunSPref.getStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY));
        List<LoginHistory> tmpHistories = new ArrayList<>();
        LoginHistory tmpHistory = null;
        long timestamp = System.currentTimeMillis();
        for (int i = 0; i < history.length(); i++) {
            JSONObject tmp = (JSONObject) FunJson.opt(history, i);
            LoginHistory tmpH = new LoginHistory();
            tmpH.fpUid = FunJson.optLong(tmp, "fpUid");
            tmpH.type = FunJson.optInt(tmp, "type");
            tmpH.name = FunJson.optString(tmp, "name");
            tmpH.time = FunJson.optLong(tmp, "time");
            tmpH.session = FunJson.optString(tmp, "session");

            if (user.fpUid == tmpH.fpUid && user.loginType == tmpH.type ) {
                tmpH.name = user.displayName == null || user.displayName.isEmpty() ? tmpH.name : user.displayName;
                tmpH.session = user.sessionKey;
                tmpH.time = timestamp;
                tmpHistory = tmpH;
            } else {
                tmpHistories.add(tmpH);
            }
        }
        LoginHistory lastFirstHistory = tmpHistory;
        if(lastFirstHistory == null) {
            lastFirstHistory = new LoginHistory(user.fpUid, user.loginType, user.displayName, timestamp, user.sessionKey);
        }
        tmpHistories.add(0, lastFirstHistory);

        if(tmpHistories.size() > 10 ){
            tmpHistories = tmpHistories.subList(0,10);
        }


        JSONArray sArray = new JSONArray();
        for (int i = 0; i < tmpHistories.size(); i++) {
            LoginHistory tmpH = tmpHistories.get(i);
            sArray.put(tmpH.toJObject());
        }


        String saveJson = sArray.toString();
        FunLog.d("[ApiHelper|saveLoginHistory] saved");
        FunSPref.putStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY, saveJson);



        String uid = Long.toString(user.fpUid);
        int count = FunSPref.getInt(FunSdk.getAppContext(), uid);
        FunSPref.putInt(FunSdk.getAppContext(), uid, count+1);

    }

    /**
     * Drops every stored entry for the uid whatever its type, then puts one new entry at the
     * front. user.bindInfo must hold at least one item, because get(0) is read without a check
     * and, unlike saveCurrentAccountFromUnBind, nothing here catches the exception.
     */
    private static void saveUnBindLoginHistory(FPUser user) {
        JSONArray history = FunJson.toJArray(FunSPref.getStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY));
        List<LoginHistory> tmpHistories = new ArrayList<>();
        long timestamp = System.currentTimeMillis();
        for (int i = 0; i < history.length(); i++) {
            JSONObject tmp = (JSONObject) FunJson.opt(history, i);
            LoginHistory tmpH = new LoginHistory();
            tmpH.fpUid = FunJson.optLong(tmp, "fpUid");
            tmpH.type = FunJson.optInt(tmp, "type");
            tmpH.name = FunJson.optString(tmp, "name");
            tmpH.time = FunJson.optLong(tmp, "time");
            tmpH.session = FunJson.optString(tmp, "session");

            if (user.fpUid != tmpH.fpUid) {
                tmpHistories.add(tmpH);
            }
        }
        // the account now shows up under its remaining bind
        tmpHistories.add(0, new LoginHistory(user.fpUid, user.bindInfo.get(0).bindType, user.bindInfo.get(0).displayName, timestamp, user.sessionKey));

        if(tmpHistories.size() > 10 ){
            tmpHistories = tmpHistories.subList(0,10);
        }


        JSONArray sArray = new JSONArray();
        for (int i = 0; i < tmpHistories.size(); i++) {
            LoginHistory tmpH = tmpHistories.get(i);
            sArray.put(tmpH.toJObject());
        }


        String saveJson = sArray.toString();
        FunLog.d("[ApiHelper|saveLoginHistory] saved");
        FunSPref.putStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY, saveJson);



        String uid = Long.toString(user.fpUid);
        int count = FunSPref.getInt(FunSdk.getAppContext(), uid);
        FunSPref.putInt(FunSdk.getAppContext(), uid, count+1);

    }

    /**
     * 删除历史账号
     */
    public void deleteHistoryAccount(long FPUid){
        // Removes every entry whose fpUid equals the argument and writes the array back. The
        // current-account record and the per-uid counter are left as they are.
        JSONArray history = FunJson.toJArray(FunSPref.getStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY));
        // JSONArray.remove is only available from API 19
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            for (int i = 0; i < history.length(); i++) {
                JSONObject obj = (JSONObject) FunJson.opt(history, i);
                if (FunJson.optLong(obj, "fpUid") == FPUid){
                    history.remove(i);
                    // After a removal the next element shifts into index i, so stepping back
                    // re-checks it; example: in [X, X, Y] removing X at 0 moves the second X to 0,
                    // and i-- makes the loop look at it.
                    i--;
                }
            }

            String saveJson = history.toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY, saveJson);
        }else{
            // Older platforms get the same result by copying the entries to keep into a new array.
            JSONArray sArray = new JSONArray();
            for (int i = 0; i < history.length(); i++) {
                JSONObject obj = (JSONObject) FunJson.opt(history, i);
                if (FunJson.optLong(obj, "fpUid") != FPUid){
                    sArray.put(obj);
                }
            }
            String saveJson = sArray.toString();
            FunSPref.putStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY, saveJson);
        }

    }

    /**
     * Overwrites the whole current record, stamped with the current time.
     */
    private static void saveCurrentAccount(FPUser user) {
        LoginHistory current = new LoginHistory(user.fpUid, user.loginType, user.displayName, System.currentTimeMillis(), user.sessionKey);
        JSONObject jo = current.toJObject();
        String saveJson = jo.toString();
        FunLog.d("[ApiHelper|saveCurrentAccount] saved");
        FunSPref.putStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_CURRENT, saveJson);
    }
    private static void saveCurrentAccountFromUnBind(FPUser user) {
        // A missing or empty bindInfo makes get(0) throw; the catch then leaves the previous
        // current record in place and only logs a warning.
        try {
            LoginHistory current = new LoginHistory(user.fpUid, user.bindInfo.get(0).bindType, user.bindInfo.get(0).displayName, System.currentTimeMillis(), user.sessionKey);
            JSONObject jo = current.toJObject();
            String saveJson = jo.toString();
            FunLog.d("[ApiHelper|saveCurrentAccount] saved");
            FunSPref.putStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_CURRENT, saveJson);
        }catch (Exception e){
            FunLog.w("[ApiHelper|saveCurrentAccountFromUnBind]");
        }

    }

    // 清除上次登陆信息
    public void clearCurrentLogin() {
        FunLog.d("[ApiHelper|clearCurrentLogin]");
        // Storing an empty string makes getCurrentLogin return null.
        FunSPref.putStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_CURRENT, "");
    }

    //取出上次登陆信息
    public LoginHistory getCurrentLogin() {
        // Fields are read back under the same keys toJObject writes; count is not filled here,
        // unlike in getLoginHistory.
        String loginHistory = FunSPref.getStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_CURRENT);
        if (TextUtils.isEmpty(loginHistory))
            return null;

        FunLog.i("[CnAccountInternal|getCurrentLogin] history loaded");

        JSONObject obj = FunJson.toJObject(loginHistory);
        LoginHistory history = new LoginHistory();
        history.fpUid = FunJson.optLong(obj, "fpUid");
        history.type = FunJson.optInt(obj, "type");
        history.name = FunJson.optString(obj, "name");
        history.time = FunJson.optLong(obj, "time");
        history.session = FunJson.optString(obj, "session") ;
        return history;
    }

    //取出登陆历史
    public List<LoginHistory> getLoginHistory() {
        String history = FunSPref.getStr(FunSdk.getAppContext(), KEY__ACCOUNT_LOGIN_HISTORY);

        FunLog.i("[CnAccountInternal|getLoginHistory] history loaded");
        JSONArray array = FunJson.toJArray(history);
        List<LoginHistory> histories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = (JSONObject) FunJson.opt(array, i);
            LoginHistory tmp = new LoginHistory();
            tmp.fpUid = FunJson.optLong(obj, "fpUid");
            tmp.type = FunJson.optInt(obj, "type");
            tmp.name = FunJson.optString(obj, "name");
            tmp.time = FunJson.optLong(obj, "time");
            tmp.session = FunJson.optString(obj, "session");
            // count comes from the per-uid counter that every history writer increments.
            tmp.count = FunSPref.getInt(FunSdk.getAppContext(), Long.toString(tmp.fpUid));
            // Entries with an empty name or session are left out of the result but stay stored;
            // for example, a first login with no display name is saved yet not listed.
            if (tmp.name.isEmpty() || tmp.session.isEmpty()) {
                continue;
            }
            histories.add(tmp);

        }

        return histories;
    }


}
