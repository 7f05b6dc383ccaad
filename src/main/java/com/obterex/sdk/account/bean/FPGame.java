/*
 * Holds a game entry read from JSON, with a helper that turns an array into a list in the same
 * order.
 */
package com.obterex.sdk.account.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FPGame {
    public String appId;
    public String icon;
    public String name;
    public int role_count;

    /**
     * Every element must be a JSON object. optJSONObject gives null otherwise, and parseJson would
     * then dereference it.
     */
    public static List<FPGame> parseJsonArray(JSONArray jarr) {
        List<FPGame> result = new ArrayList<>();
        for (int i = 0; i < jarr.length(); i++) {
            FPGame game = new FPGame().parseJson(jarr.optJSONObject(i));
            result.add(game);
        }
        return result;
    }

    public FPGame parseJson(JSONObject jobj) {
        appId = jobj.optString("app_id");
        icon = jobj.optString("icon");
        name = jobj.optString("name");
        role_count = jobj.optInt("role_count");
        return this;
    }
}
