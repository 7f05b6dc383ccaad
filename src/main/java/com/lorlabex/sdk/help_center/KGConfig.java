/*
 * Holds help-center settings read from a JSON config and turns them into web URLs. parseConfig
 * fills the public fields, picks baseUrl from the v1 or v2 address, lets the subclass set path
 * through setPath, then forces path to "history" when redirect is on. getTicketsUrl combines that
 * state with device facts from DeviceData, Build and Locale to build a tickets URL, while
 * subclasses build the FAQ URLs. The URL getters dereference userInfo, so parseConfig must run
 * first; it always leaves userInfo non-null.
 */
package com.lorlabex.sdk.help_center;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lorlabex.sdk.help_center.utils.DeviceData;
import com.lorlabex.tools.KGTools;

import java.util.Locale;

import org.json.JSONObject;

public abstract class KGConfig {
    private static final String ROUTE_PATH     = "/tickets";
    private static final String ROUTE_PC_PATH = "/pc/tickets";

    public String  appId;
    public String  secretKey;
    public String  os          = "android";
    public boolean isFaqV2;
    public String  baseUrl;
    public String  baseUrlV2;
    public String  path;
    /**
     * Starts as an empty string, so role_name goes out empty until a caller sets a name.
     */
    public String  name        = "";
    public String   avatar;
    public String   portrait;
    public String   serverTime;
    public String   uploadUrl;
    public String   jsonData;
    /**
     * Starts at -1 and is sent unchanged as the tickets scene parameter, so -1 reaches the server
     * when nothing sets it.
     */
    public int      scene      = -1;
    public int      payAmount;
    public int      cutoutWidth;
    public String   biTrackKey;
    public boolean  isRedirect = false;
    public JSONObject userInfo;
    public String commonTicketsBaseUrl;

    public abstract void setPath(String type);

    public abstract String getEncodeFAQUrl();

    public abstract String sdkVersion();

    @Deprecated
    public abstract String getFAQUrl();

    /** A null value goes out as an empty parameter. */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public String getTicketsUrl() {
        // Without a tickets base URL no usable link exists, so callers get an empty string instead
        // of a bare path.
        if (TextUtils.isEmpty(commonTicketsBaseUrl)) {
            return "";
        }

        long   ts      = System.currentTimeMillis();
        String channel = userInfo.optString("pkgChannel", "");
        String uid     = userInfo.optString("uid", "");

        // The system-browser flag picks the route: base "x" becomes "x/pc/tickets" when the flag
        // is set and "x/tickets" otherwise. Uri.Builder percent-encodes each key and value
        // appended below.
        Uri.Builder builder = Uri.parse(commonTicketsBaseUrl + (KGHelpCenter.Instance().isUseSystemBrowser ? ROUTE_PC_PATH : ROUTE_PATH)).buildUpon();
        builder.appendQueryParameter("gameid", orEmpty(userInfo.optString("gameId", "")));
        builder.appendQueryParameter("channel", orEmpty(channel));
        // channel, subchannel and pkgChannel all carry the same pkgChannel value, just as uid
        // fills both role_id and uid further down.
        builder.appendQueryParameter("subchannel", orEmpty(channel));
        builder.appendQueryParameter("pkgChannel", orEmpty(channel));
        builder.appendQueryParameter("lang", orEmpty(userInfo.optString("lang", "")));
        builder.appendQueryParameter("os", orEmpty(os));
        builder.appendQueryParameter("sdk_version", orEmpty(sdkVersion()));
        builder.appendQueryParameter("app_version", orEmpty(DeviceData.getVersionName()));
        builder.appendQueryParameter("os_version", orEmpty(Build.VERSION.RELEASE));
        builder.appendQueryParameter("device_type", orEmpty(Build.MANUFACTURER + "-" + Build.MODEL));
        builder.appendQueryParameter("rom_gb", orEmpty(String.valueOf(DeviceData.getRomGB())));
        builder.appendQueryParameter("remain_rom", orEmpty(String.valueOf(DeviceData.getRemainingStorageMB())));
        builder.appendQueryParameter("ram_mb", orEmpty(String.valueOf(DeviceData.getRamMB())));
        builder.appendQueryParameter("network_info", orEmpty(DeviceData.getNetworkType()));
        builder.appendQueryParameter("country_code", orEmpty(Locale.getDefault().getCountry()));
        builder.appendQueryParameter("device_id", orEmpty(DeviceData.getAndroidId()));
        builder.appendQueryParameter("track_key", orEmpty(biTrackKey));
        builder.appendQueryParameter("role_id", orEmpty(uid));
        builder.appendQueryParameter("role_name", orEmpty(name));
        builder.appendQueryParameter("uid", orEmpty(uid));
        builder.appendQueryParameter("fpid", orEmpty(userInfo.optString("fpid", "")));
        // optInt yields 0 when serverId is missing or not numeric, so sid is then "0", never
        // empty.
        builder.appendQueryParameter("sid", orEmpty(String.valueOf(userInfo.optInt("serverId"))));
        builder.appendQueryParameter("ts", orEmpty(String.valueOf(ts)));
        builder.appendQueryParameter("game_token", orEmpty(userInfo.optString("gameToken", "")));
        // scene and pay_amount are ints, so String.valueOf always gives text and needs no orEmpty.
        builder.appendQueryParameter("scene", String.valueOf(scene));
        builder.appendQueryParameter("pay_amount", String.valueOf(payAmount));
        builder.appendQueryParameter("json_data", orEmpty(jsonData));
        return builder.build().toString();
    }

    public void parseConfig(JSONObject config) {
        String baseUrlV1 = config.optString("baseUrl");
        // Defaults to "" rather than null, which lets the isEmpty checks here and in subclasses
        // treat a missing key as no v2 address.
        baseUrlV2 = config.optString("baseUrlV2", "");

        // Adds "pc" with exactly one slash: "x/" and "x" both become "x/pc". An empty baseUrlV2
        // stays empty, so the isEmpty check below falls back to v1.
        if (KGHelpCenter.Instance().isUseSystemBrowser && !TextUtils.isEmpty(baseUrlV2)) {
            if (baseUrlV2.endsWith("/")) {
                baseUrlV2 = baseUrlV2 + "pc";
            } else {
                baseUrlV2 = baseUrlV2 + "/pc";
            }
        }

        // is_redirect and ticketsBaseUrl change their fields only when the key is present, so a
        // later call without them keeps the earlier values.
        if (config.has("is_redirect")) {
            isRedirect = config.optInt("is_redirect") == 1;
        }

        if (config.has("ticketsBaseUrl")) {
            commonTicketsBaseUrl = config.optString("ticketsBaseUrl");
        }

        // Only the integer 1 turns v2 on; a missing key or any other value leaves v1.
        isFaqV2 = config.optInt("isFaqV2", 0) == 1;
        appId = config.optString("appId");
        secretKey = config.optString("secretKey");

        // v2 is used only when it is enabled and a v2 address exists; setPath lets the subclass
        // map "main" or "" to its own path.
        if (isFaqV2 && !TextUtils.isEmpty(baseUrlV2)) {
            baseUrl = baseUrlV2;
            setPath("main");
        } else {
            baseUrl = baseUrlV1;
            setPath("");
        }


        // Runs after setPath so the history page overrides whichever path was chosen.
        if (isRedirect) {
            path = "history";
        }

        // optDouble gives NaN for a missing key, and a Java cast of NaN to int is 0; a value of
        // 88.7 truncates to 88.
        cutoutWidth = (int)config.optDouble("cutoutWidth");
        uploadUrl = config.optString("uploadUrl");

        userInfo = config.optJSONObject("userInfo");
        // An absent or non-object userInfo is replaced by an empty object, so the URL getters can
        // read it without null checks and each user field falls back to its default.
        if (userInfo == null) {
            userInfo = new JSONObject();
        } else {
            String lang = userInfo.optString("lang", "");
            if (!TextUtils.isEmpty(lang)) {
                KGTools.setLang(lang);
            }
        }
    }

}
