/*
 * Sends open and close analytics events for the notice screen through the callback registered on
 * KGNotice. Each event method reads the current Config and callback, builds a payload with type
 * "bi", the event name and the config's track key and action, then wraps it through buildResponse
 * and passes the JSON text to the callback; with no callback nothing is built or sent.
 */
package com.lorlabex.notice.util;

import com.lorlabex.notice.Config;
import com.lorlabex.notice.KGNotice;
import com.lorlabex.notice.NoticeCallback;
import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

public class BIUtil {
    private static final BIUtil sInstance = new BIUtil();

    public static BIUtil get() {
        return sInstance;
    }

    /**
     * Wraps the event payload in a success envelope, e.g. {"code":0,"message":"No
     * error","data":{"type":"bi","event":"openNotice",...}}, so callers receive the same shape
     * every time.
     */
    private JSONObject buildResponse(JSONObject data) {

        JSONObject res = JsonUtil.put("code", 0);

        JsonUtil.put(res, "message", "No error");

        JsonUtil.put(res, "data", data);

        return res;
    }

    public void openNotice() {

        Config config = KGNotice.get().config();

        NoticeCallback callback = KGNotice.get().callback();

        // The config is read before this check, so it is fetched even when no callback will
        // receive the event.
        if (callback != null) {

            JSONObject data = JsonUtil.put("type", "bi");

            JsonUtil.put(data, "event", "openNotice");

            JsonUtil.put(data, "track_key", config.trackKey);

            JsonUtil.put(data, "action", config.action);

            callback.onNoticeCallback(buildResponse(data).toString());

        }

    }

    public void closeNotice() {

        Config config = KGNotice.get().config();

        NoticeCallback callback = KGNotice.get().callback();

        if (callback != null) {

            JSONObject data = JsonUtil.put("type", "bi");

            JsonUtil.put(data, "event", "closeNotice");

            JsonUtil.put(data, "track_key", config.trackKey);

            JsonUtil.put(data, "action", config.action);

            callback.onNoticeCallback(buildResponse(data).toString());

        }

    }

}
