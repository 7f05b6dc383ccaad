package com.obterex.sdk.account.bean;

import com.milavia.sdk.base.utils.FunJson;
import com.obterex.sdk.account.FPRole;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user in the data of a login answer. loginType is not in the answer: the API stamps the
 * login's bind type on it.
 */
public class FPUser {
    public long fpUid;
    public int loginType;
    /**
     * The name of the account the user logged in with (kept in the login history).
     */
    public String displayName;
    /**
     * The name shown to the user and to the game.
     */
    public String userDisplayName;
    public String sessionKey;
    public List<BindInfo> bindInfo = new ArrayList<>();
    public FPRole fpRole;

    /**
     * A null data gives an empty user (fpUid 0).
     */
    public FPUser parseFromResponseBodyData(JSONObject data) {
        if (data == null) {
            return this;
        }
        fpUid = data.optLong("fp_uid");
        displayName = data.optString("display_name");
        userDisplayName = data.optString("user_display_name");
        sessionKey = data.optString("session_key");
        bindInfo = BindInfo.parseJsonArray(FunJson.optJArray(data, "bind_info"));
        return this;
    }

    /**
     * The binding of this type (101 phone, 102 email, 11 WeChat, 114 password), or null.
     */
    public BindInfo getBindInfo(int bindType) {
        for (BindInfo info : bindInfo) {
            if (info.bindType == bindType) {
                return info;
            }
        }
        return null;
    }

    /**
     * Without the session key, which stays out of logs.
     */
    @Override
    public String toString() {
        return "FPUser{fpUid=" + fpUid + ", loginType=" + loginType + ", userDisplayName='" + userDisplayName + "'}";
    }

    public static class BindInfo {
        public int bindType;
        public String displayName;

        static List<BindInfo> parseJsonArray(JSONArray jarr) {
            List<BindInfo> result = new ArrayList<>();
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject jobj = jarr.optJSONObject(i);
                BindInfo info = new BindInfo();
                info.bindType = jobj.optInt("bind_type");
                info.displayName = jobj.optString("display_name");
                result.add(info);
            }
            return result;
        }
    }
}
