package com.lorlabex.sdk.help_center;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGHttp;
import com.lorlabex.tools.http.KGRequest;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Help-center server requests. The unread-notice request goes to the tickets server and is signed
 * with the config's appId and secretKey.
 */
public final class ApiManager {
    private static final String NEW_NOTICE_PATH = "/api/notice/new";

    public interface OnGetNewNoticeListener {
        void onGetNewNotice(int code, String message, JSONObject data);
    }

    /**
     * GET ticketsBaseUrl + /api/notice/new with the player's ids, ts, appId and
     * sign = md5(the sorted "key=value" fields joined by "&" + secretKey). The server's code,
     * message and data reach the listener; a failed request gives code -1. The request's return is
     * reported as newmsg_request "turnback" (result 1: answered with code 0).
     */
    public static void getNewNotice(OnGetNewNoticeListener listener) {
        KGConfig config = KGHelpCenter.Instance().getConfig();
        List<String> fields = new ArrayList<>();
        fields.add("appId=" + config.appId);
        fields.add("gameid=" + config.userInfo.optString("gameId", ""));
        fields.add("sid=" + config.userInfo.optInt("serverId"));
        fields.add("uid=" + config.userInfo.optString("uid", ""));
        fields.add("fpid=" + config.userInfo.optString("fpid", ""));
        fields.add("lang=" + config.userInfo.optString("lang", ""));
        fields.add("scene=" + config.scene);
        fields.add("ts=" + System.currentTimeMillis());
        Collections.sort(fields);
        StringBuilder signed = new StringBuilder();
        StringBuilder query = new StringBuilder();
        for (String field : fields) {
            int eq = field.indexOf('=');
            signed.append(signed.length() > 0 ? "&" : "").append(field);
            query.append(query.length() > 0 ? "&" : "?").append(field, 0, eq + 1).append(KGHttp.encode(field.substring(eq + 1)));
        }
        query.append("&sign=").append(KGTools.md5(signed + config.secretKey));
        String url = config.commonTicketsBaseUrl + NEW_NOTICE_PATH + query;
        KGLog.i(KGHelpCenter._TAG, "[ApiManager|getNewNotice] url: ", url);
        new KGRequest().url(url).get().timeout(10000).callback(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                JSONObject json = response.toJSONObject();
                KGHelpCenter.Instance().BiMsgReport(1, JsonUtil.optInt(json, "code", -1) == 0 ? 1 : 0);
                listener.onGetNewNotice(JsonUtil.optInt(json, "code", -1), json.optString("message"), json.optJSONObject("data"));
            }

            @Override
            public void onError(KGResponse response) {
                KGHelpCenter.Instance().BiMsgReport(1, 0);
                listener.onGetNewNotice(-1, "request failed: " + response.code(), null);
            }
        }).start();
    }

    private ApiManager() {
    }
}
