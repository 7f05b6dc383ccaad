/*
 * Base callback for permission results: the map overload turns a map of type to status into a JSON
 * string and passes it to the string overload, which subclasses override.
 */
package com.lorlabex.tools.premission;

import com.lorlabex.tools.JsonUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class PermissionCallback {

    public void onPermission(String json) {}

    public void onPermission(Map<PermissionType, Integer> callbackPermissions) {
        JSONObject jsonObject = new JSONObject();
        JsonUtil.put(jsonObject, "platform", "android");
        JSONArray permissions   = new JSONArray();
        JSONArray grantResults  = new JSONArray();
        // Each entry adds to both arrays at once, so index i in "permissions" and "grantResults"
        // describes the same permission.
        for (Map.Entry<PermissionType, Integer> entry : callbackPermissions.entrySet()) {
            permissions.put(entry.getKey().code);
            grantResults.put(entry.getValue());
        }
        JsonUtil.put(jsonObject, "permissions", permissions);
        JsonUtil.put(jsonObject, "grantResults", grantResults);
        onPermission(jsonObject.toString());
    }
}
