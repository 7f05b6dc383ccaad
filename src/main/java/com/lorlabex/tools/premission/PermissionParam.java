/*
 * Request description for the permission screen: a map from each requested permission type to a
 * status (1 granted, 2 not granted) plus three hint strings for its snackbars. It is built from
 * varargs or from a JSON invoke string and travels to PermissionSplashActivity as a Serializable
 * intent extra. After the system request, setGrantResult updates the statuses in place, and
 * getAndroidPermissions flattens the types into Android permission names.
 */
package com.lorlabex.tools.premission;

import android.content.Context;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionParam implements Serializable {

    private String goHint;
    private String contentHint;
    private String forbidHint;

    private boolean isShowPushPermissionGuide = false;

    // Map<权限类型，权限授权结果>
    private final Map<PermissionType, Integer> permission = new HashMap<>();

    /**
     * Null types are skipped and duplicates collapse into one key; notification starts at 1 when
     * already enabled so it is not asked for again, and every other type starts at 2.
     */
    public PermissionParam(PermissionType... types) {
        if (types != null) {
            for (PermissionType type : types) {
                if (type != null) {
                    permission.put(type, (type == PermissionType.PERMISSION_NOTIFICATION && PermissionUtil.isNotificationEnable(KGTools.getActivity())) ? 1 : 2);
                }
            }
        }
    }

    /**
     * Expects JSON such as
     * {"permissions":[2,4],"alert":{"go":"..","content":"..","forbid":"..","show_push_permission_guide":1}};
     * codes with no matching type, including non-numbers read as -1, are dropped.
     */
    public PermissionParam(String invokeParam) {
        JSONObject jsonObject = JsonUtil.buildJSONObject(invokeParam);
        JSONArray permissions = jsonObject.optJSONArray("permissions");
        if (permissions != null && permissions.length() > 0) {
            for (int index = 0; index < permissions.length(); index++) {
                PermissionType type = PermissionType.getPermissionByCode(permissions.optInt(index, -1));
                if (type != null) {
                    permission.put(type, (type == PermissionType.PERMISSION_NOTIFICATION && PermissionUtil.isNotificationEnable(KGTools.getActivity())) ? 1 : 2);
                }
            }
        }

        JSONObject alert = jsonObject.optJSONObject("alert");
        if (alert != null) {
            // optString yields an empty string for a missing key, which the activity treats the
            // same as no hint.
            setGoHint(alert.optString("go"));
            setContentHint(alert.optString("content"));
            setForbidHint(alert.optString("forbid"));

            // Only the exact value 1 turns the guide on.
            isShowPushPermissionGuide = alert.optInt("show_push_permission_guide") == 1;
        }
    }

    public String getGoHint() {
        return goHint;
    }

    public String getContentHint() {
        return contentHint;
    }

    public String getForbidHint() {
        return forbidHint;
    }

    public void setGoHint(String goHint) {
        this.goHint = goHint;
    }

    public void setForbidHint(String forbidHint) {
        this.forbidHint = forbidHint;
    }

    public void setContentHint(String contentHint) {
        this.contentHint = contentHint;
    }

    /**
     * With a null context the hints keep their current values.
     */
    public void setDefaultHint(Context context) {
        if (context != null) {
            setContentHint(UIUtil.getString(context, "kg_tool__common_permission_content"));
            setForbidHint(UIUtil.getString(context, "kg_tool__common_permission_forbid"));
            setGoHint(UIUtil.getString(context, "kg_tool__common_permission_go"));
        }
    }

    /**
     * Returns the live map, so changes made through it or by setGrantResult are seen by every
     * holder.
     */
    public Map<PermissionType, Integer> getPermissionParamType() {
        return permission;
    }

    public void setGrantResult(String[] perms, int[] results) {
        if (perms != null) {
            // Only entries still at 2 are rechecked, so a notification already enabled stays 1.
            // Replacing the value of an existing key is not a structural change, so writing during
            // this iteration is allowed.
            for (Map.Entry<PermissionType, Integer> entry : permission.entrySet()) {
                PermissionType type = entry.getKey();
                if (2 == entry.getValue()) {
                    permission.put(type, type.checkGrantResult(perms, results));
                }
            }
        }
    }

    /**
     * Types contribute all their names in turn, e.g. calendar adds two and notification below API
     * 33 adds none; duplicates are kept.
     */
    public String[] getAndroidPermissions() {
        String[] result = new String[0];
        if (permission != null) {
            Set<PermissionType> permissions = permission.keySet();
            List<String> androidPermissions = new ArrayList<>();
            for (PermissionType type : permissions) {
                if (type != null) {
                    androidPermissions.addAll(type.getPermissions());
                }
            }
            result = androidPermissions.toArray(result);
        }
        return result;

    }

    public boolean onlyContainsPermission(PermissionType type){
        // True only when the given type is the sole requested one.
        return permission.containsKey(type) && permission.size() == 1;
    }

    public boolean showPushPermissionGuide(){
        return isShowPushPermissionGuide;
    }

    @Override
    public String toString() {
        return "PermissionParam{" +
                "permission='" + permission.keySet() +
                "'goHint='" + goHint + '\'' +
                ", contentHint='" + contentHint + '\'' +
                ", forbidHint='" + forbidHint + '\'' +
                '}';
    }
}
