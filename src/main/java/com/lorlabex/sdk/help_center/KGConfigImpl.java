/*
 * Builds the FAQ page URL from the state that KGConfig.parseConfig fills in, with a fixed SDK
 * version string. getEncodeFAQUrl and the deprecated getFAQUrl each recompute path, join it to
 * baseUrl and append user data followed by device and session parameters. The first encodes values
 * with KGHttp.encode, while the second appends most of them raw. In v2 mode the user data is a set
 * of separate user fields; otherwise it is the whole userInfo JSON as one encoded game_data value.
 */
package com.lorlabex.sdk.help_center;

import android.os.Build;
import android.text.TextUtils;

import com.lorlabex.sdk.help_center.utils.DeviceData;
import com.lorlabex.tools.http.KGHttp;

import java.util.Locale;

public final class KGConfigImpl extends KGConfig {

    @Override
    public String sdkVersion() {
        // Sent as sdk_version in both FAQ URLs and in the tickets URL built by KGConfig.
        return "1.0.4";
    }

    private String getEncodeUserData() {
        // The v2 form sends each user field separately with a fixed scene of 3, ignoring the scene
        // field, and appends server_time without encoding.
        if (isFaqV2) {
            return "gameid=" + KGHttp.encode(userInfo.optString("gameId", "")) +
                    "&sid=" + userInfo.optInt("serverId") +
                    "&fpid=" + KGHttp.encode(userInfo.optString("fpid", "")) +
                    "&uid=" + KGHttp.encode(userInfo.optString("uid", "")) +
                    "&game_token=" + KGHttp.encode(userInfo.optString("gameToken", "")) +
                    "&channel=" + KGHttp.encode(userInfo.optString("pkgChannel", "")) +
                    "&lang=" + KGHttp.encode(userInfo.optString("lang", "")) +
                    "&name=" + KGHttp.encode(name) +
                    "&avatar=" + KGHttp.encode(avatar) +
                    "&portrait=" + KGHttp.encode(portrait) +
                    "&is_redirect=" + KGHttp.encode(isRedirect ? "true" : "false") +
                    "&scene=" + KGHttp.encode("3") +
                    "&server_time=" + serverTime;
        } else {
            // Outside v2 the server gets every userInfo key at once, serialized as JSON and
            // encoded into a single value.
            return "game_data=" + KGHttp.encode(userInfo.toString());
        }
    }

    /**
     * Mirrors getEncodeUserData for getFAQUrl but appends the v2 values unencoded; the game_data
     * form is encoded in both.
     */
    private String getUserData() {
        if (isFaqV2) {
            return "gameid=" + userInfo.optString("gameId", "") +
                    "&sid=" + userInfo.optInt("serverId") +
                    "&fpid=" + userInfo.optString("fpid", "") +
                    "&uid=" + userInfo.optString("uid", "") +
                    "&game_token=" + userInfo.optString("gameToken", "") +
                    "&channel=" + userInfo.optString("pkgChannel", "") +
                    "&lang=" + userInfo.optString("lang", "") +
                    "&name=" + name +
                    "&avatar=" + avatar +
                    "&portrait=" + portrait +
                    "&is_redirect=" + (isRedirect ? "true" : "false") +
                    "&scene=3" +
                    "&server_time=" + serverTime;
        } else {
            return "game_data=" + KGHttp.encode(userInfo.toString());
        }
    }

    @Override
    public String getEncodeFAQUrl() {
        // Path is recomputed on every call using the same v2 test as parseConfig, and redirect
        // then takes precedence as it does there.
        if (isFaqV2 && !TextUtils.isEmpty(baseUrlV2)) {
            path = "smart";
        } else {
            path = "koa/home";
        }

        if (isRedirect) {
            path = "history";
        }

        // Joins with exactly one slash: bases "x/" and "x" both give "x/smart". ts is read at call
        // time, so each call yields a different URL.
        return baseUrl + (baseUrl != null && baseUrl.endsWith("/") ? path : "/" + path) +
                "?" + getEncodeUserData() +
                "&os=" + KGHttp.encode(os) +
                "&sdk_version=" + KGHttp.encode(sdkVersion()) +
                "&track_key=" + KGHttp.encode(biTrackKey) +
                "&is_redirect=" + isRedirect +
                "&device_type=" + KGHttp.encode(Build.MANUFACTURER + "-" + Build.MODEL) +
                "&os_version=" + KGHttp.encode(Build.VERSION.RELEASE) +
                "&app_version=" + KGHttp.encode(DeviceData.getVersionName()) +
                "&rom_gb=" + DeviceData.getRomGB() +
                "&remain_rom=" + DeviceData.getRemainingStorageMB() +
                "&ram_mb=" + DeviceData.getRamMB() +
                "&network_info=" + KGHttp.encode(DeviceData.getNetworkType()) +
                "&country_code=" + KGHttp.encode(Locale.getDefault().getCountry()) +
                "&scene=3" +
                "&json_data=" + KGHttp.encode(jsonData) +
                "&ts=" + System.currentTimeMillis();
    }

    @Override
    public String getFAQUrl() {
        // Path is chosen exactly as in getEncodeFAQUrl; only the query encoding differs.
        if (isFaqV2 && !TextUtils.isEmpty(baseUrlV2)) {
            path = "smart";
        } else {
            path = "koa/home";
        }

        if (isRedirect) {
            path = "history";
        }

        return baseUrl + (baseUrl != null && baseUrl.endsWith("/") ? path : "/" + path) +
                "?" + getUserData() +
                "&os=" + os +
                "&sdk_version=" + sdkVersion() +
                "&track_key=" + biTrackKey + "" +
                "&is_redirect=" + isRedirect +
                "&country_code=" + Locale.getDefault().getCountry() +
                "&device_type=" + Build.MANUFACTURER + "-" + Build.MODEL +
                "&os_version=" + Build.VERSION.RELEASE +
                "&app_version=" + DeviceData.getVersionName() +
                "&rom_gb=" + DeviceData.getRomGB() +
                "&remain_rom=" + DeviceData.getRemainingStorageMB() +
                "&ram_mb=" + DeviceData.getRamMB() +
                "&network_info=" + DeviceData.getNetworkType() +
                "&scene=3" +
                "&json_data=" + jsonData +
                "&ts=" + System.currentTimeMillis();
    }

    @Override
    public void setPath(String type) {
        // Any type other than "main", including "", selects koa/home; type must be non-null
        // because equals is called on it.
        if (type.equals("main")) {
            path = "smart";
        } else {
            path = "koa/home";
        }
    }
}
