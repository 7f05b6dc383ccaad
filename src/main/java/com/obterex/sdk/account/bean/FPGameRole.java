/*
 * Holds a game role read from JSON; it can be parsed one object at a time or from an array into an
 * ordered list.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPGameRole {
    public String channel_uid;
    public String channel_type;
    public String account_id;
    public String app_id;
    /**
     * From "fpid" with optInt, so a missing or non-numeric value becomes 0.
     */
    public int fpid;

    public String server_id;
    public String server_name;
    public String role_id;
    public String role_name;
    public String avatar;
    public String level;
    public String power;
    public String vip;
    /**
     * Read from the "last_login" key, not "lastlogin"; it is 0 when missing.
     */
    public int lastlogin;

    /**
     * Null when "extend" is missing or is not a JSON object.
     */
    public JSONObject extend;

    /**
     * Elements must be JSON objects, since optJSONObject returns null otherwise and parseJson
     * dereferences its argument.
     */
    public static List<FPGameRole> parseJsonArray(JSONArray jarr) {
        List<FPGameRole> result = new ArrayList<>();
        for (int i = 0; i < jarr.length(); i++) {
            FPGameRole role = new FPGameRole().parseJson(jarr.optJSONObject(i));
            result.add(role);
        }
        return result;
    }

    /**
     * Overwrites every field on each call, so one instance can be reused. Missing string keys
     * become "" and missing ints become 0.
     */
    public FPGameRole parseJson(JSONObject jobj) {
        channel_uid = jobj.optString("channel_uid");
        channel_type = jobj.optString("channel_type");
        account_id = jobj.optString("account_id");
        app_id = jobj.optString("app_id");
        fpid = jobj.optInt("fpid");
        server_id = jobj.optString("server_id");
        server_name = jobj.optString("server_name");
        role_id = jobj.optString("role_id");
        role_name = jobj.optString("role_name");
        avatar = jobj.optString("avatar");
        level = jobj.optString("level");
        power = jobj.optString("power");
        vip = jobj.optString("vip");
        lastlogin = jobj.optInt("last_login");
        extend = jobj.optJSONObject("extend");
        return this;
    }
}
