package com.lorlabex.privacy.util;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.bi_helper.BiHelper;

import org.json.JSONObject;

/**
 * The privacy flow's analytics events, sent through BiHelper. Version, PopType and Area describe the
 * popup of the current openGlobalPrivacy and go with every event.
 */
public class BiUtil {
    /** The privacy version in play: the stored one, then the server's; -1 after a failure. */
    public static long Version;
    /** "normal" (first agreement), "update" or "pass" (no popup needed). */
    public static String PopType;
    /** "global", "kr" or "jp". */
    public static String Area;

    private static JSONObject event(String event, String lang) {
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "event", event);
        JsonUtil.put(json, "bi_tag", "custom");
        JsonUtil.put(json, "privacy_version", Version);
        JsonUtil.put(json, "pop_type", PopType);
        JsonUtil.put(json, "area", Area);
        JsonUtil.put(json, "lang", lang);
        return json;
    }

    public static void checkVersionStart(String lang) {
        BiHelper.sendBi(event("privacy_check_version_start", lang));
    }

    /** CODE: 0 success, 1 server code not 0, 2 bad answer, 3 network error, 4 bad input. */
    public static void checkVersionResult(String lang, int code, String msg) {
        JSONObject json = event("privacy_check_version_result", lang);
        JsonUtil.put(json, "result_code", code);
        JsonUtil.put(json, "result_msg", msg);
        BiHelper.sendBi(json);
    }

    public static void showPopup(String lang) {
        BiHelper.sendBi(event("privacy_show_popup", lang));
    }

    /** ACTION: the button (agree, agree_all, refuse, confirm, cancel) or the key of the document opened. */
    public static void click(String action, String lang) {
        JSONObject json = event("privacy_click", lang);
        JsonUtil.put(json, "action", action);
        BiHelper.sendBi(json);
    }
}
