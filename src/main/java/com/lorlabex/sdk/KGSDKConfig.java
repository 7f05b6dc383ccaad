/*
 * Holds the SDK configuration: six named string values copied out by KGSDK.initWithConfig, plus
 * the whole parsed JSON object for typed lookups of any other key. Before a JSON object is set,
 * the opt methods return null, false, 0 or the given default. Once it is set, they defer to
 * org.json's opt lookups.
 */
package com.lorlabex.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class KGSDKConfig {
	/**
	 * Key names in the config JSON, read by KGSDK.initWithConfig; each matching field stays null
	 * when its key is absent.
	 */
	public static final String GOOGLE_CLIENT_ID_KEY = "googleClientId";
	public static final String VK_APP_ID = "vkAppId";
	public static final String GOOGLE_PLAY_IAP_BASE64_KEY = "googlePlayIAPBase64Key";
	public static final String GCM_SENDER_ID = "gcmSenderId";
	public static final String WECHAT_APP_ID = "wechatAppId";
	public static final String WECHAT_APP_SECRET = "wechatAppSecret";

	private JSONObject mConfigJson;

	private String googleClientId = null;
	private String vkAppId = null;
	private String googlePlayIAPBase64Key = null;
	private String gcmSenderId = null;
	private String wechatAppId = null;
	private String wechatAppSecret = null;


	public String getGcmSenderId() {
		return gcmSenderId;
	}

	public String getGoogleClientId() {
		return googleClientId;
	}

	public String getGooglePlayIAPBase64Key() {
		return googlePlayIAPBase64Key;
	}

	public String getVkAppId() {
		return vkAppId;
	}

	public String getWechatAppId() {
		return wechatAppId;
	}

	public String getWechatAppSecret() {
		return wechatAppSecret;
	}

	public JSONArray optArray(String key) {
		if (mConfigJson == null) return null;
		JSONArray value = null;
		// Null when the key is missing or holds something other than an array.
		value = this.mConfigJson.optJSONArray(key);
		return value;
	}

	public boolean optBool(String key) {
		return optBool(key, false);
	}

	public boolean optBool(String key, boolean def) {
		boolean value = def;
		if (this.mConfigJson != null) {
			// org.json coercion applies: a stored true, or the string "true" in any case, yields
			// true, and a missing or non-boolean value returns def.
			value = this.mConfigJson.optBoolean(key, def);
		}
		return value;
	}

	public int optInt(String key) {
		return optInt(key, 0);
	}

	public int optInt(String key, int def) {
		int value = def;
		if (this.mConfigJson != null) {
			// A number is truncated toward zero, so 3.9 gives 3, and a numeric string is parsed;
			// anything else returns def.
			value = this.mConfigJson.optInt(key, def);
		}
		return value;
	}

	public JSONObject optObject(String key) {
		if (mConfigJson == null) return null;
		JSONObject value = null;
		value = this.mConfigJson.optJSONObject(key);
		return value;
	}

	public String optString(String key) {
		if (mConfigJson == null) return null;
		String value = null;
		// Unlike the other lookups, a missing key gives the empty string from optString rather
		// than null. Null comes back only when no JSON has been set.
		value = this.mConfigJson.optString(key);
		return value;
	}

	public void setConfigJson(JSONObject configJson) {
		this.mConfigJson = configJson;
	}

	public void setGcmSenderId(String gcmSenderId) {
		this.gcmSenderId = gcmSenderId;
	}

	public void setGoogleClientId(String googleClientId) {
		this.googleClientId = googleClientId;
	}

	public void setGooglePlayIAPBase64Key(String googlePlayIAPBase64Key) {
		this.googlePlayIAPBase64Key = googlePlayIAPBase64Key;
	}

	public void setVkAppId(String vkAppId) {
		this.vkAppId = vkAppId;
	}

	public void setWechatAppId(String wechatAppId) {
		this.wechatAppId = wechatAppId;
	}

	public void setWechatAppSecret(String wechatAppSecret) {
		this.wechatAppSecret = wechatAppSecret;
	}

    @Override
    public String toString() {
        // Requires setConfigJson to have been called with a non-null object; otherwise this throws
        // a NullPointerException.
        return this.mConfigJson.toString();
    }
}
