/*
 * Holds the notice settings parsed from the init JSON and builds the URLs that the notice feature
 * requests or displays. The constructor fills only baseUrl and user. action, trackKey and data
 * stay null until KGNotice sets them, after the notice request succeeds or an openNoticeUI message
 * arrives.
 */
package com.lorlabex.notice;

import com.lorlabex.notice.util.FixUtil;

import org.json.JSONObject;

public final class Config {
    private static final String API_VERSION = "1.0";
    public String action;
    public final String baseUrl;
    public String trackKey;
    public Data data;
    public final User user;

    public Config(JSONObject json) {
        this.baseUrl = json.optString("noticeBaseUrl");
        this.user    = new User(FixUtil.fixNull(json.optJSONObject("userInfo")));
    }

    /**
     * Values are inserted without URL encoding. A missing user field appears as an empty string,
     * because optString returns an empty string for absent keys.
     */
    public String askNoticeApi() {
        return String.format("%s/api/notice/initNotice?gameid=%s&lang=%s&fpid=%s&platform=android&pkg_channel=%s&sdk=%s",
                baseUrl, user.gameId, user.lang, user.fpid, user.pkgChannel, API_VERSION);
    }

    public String getErrorHtml(int clientWidth) {
        // The current-millisecond timestamp makes each returned URL distinct.
        return String.format("file:///android_asset/notice-offline/offline.html?clientWidth=%s&time_stamp=%s", clientWidth, System.currentTimeMillis());
    }

    /**
     * path is joined to baseUrl with no separator, so baseUrl "B" and path "/n" give
     * "B/n?gameid=...".
     */
    public String getNoticeWebUrl(String path, int is_opened_voice) {
        return String.format("%s%s?gameid=%s&lang=%s&fpid=%s&platform=android&pkg_channel=%s&is_opened_voice=%s&ts=%s&sdk=%s",
                baseUrl, path, user.gameId, user.lang, user.fpid, user.pkgChannel, is_opened_voice, System.currentTimeMillis(), API_VERSION);
    }

    public static class User {
        public final String fpid;
        public final String gameId;
        public final String lang;
        public final String pkgChannel;

        public User(JSONObject json) {
            fpid       = json.optString("fpid");
            gameId     = json.optString("gameId");
            lang       = json.optString("lang");
            pkgChannel = json.optString("pkgChannel");
        }
    }

    public static class Data {
        public final boolean isNotice;
        public final boolean isDot;
        public final String  path;

        /**
         * Absent keys give false for both flags and an empty path, which KGNotice treats as
         * nothing to show.
         */
        public Data(JSONObject json) {
            isNotice = json.optBoolean("is_notice");
            isDot    = json.optBoolean("is_dot");
            path     = json.optString("path");
        }
    }
}
