/*
 * Holds the SDK's connection settings (base URL, game id, fpid, language, token, package channel,
 * UI mode) and a lookup of PrivacyBean entries by key, which updatePrivacyBean fills from a JSON
 * array.
 */
package com.lorlabex.privacy;

import com.lorlabex.privacy.data.PrivacyBean;

import java.util.HashMap;

import org.json.JSONArray;

public class KGConfig {
    /**
     * Static and not final, so one value is shared by every instance and can be reassigned.
     */
    public static String sdkVersion = "2.00";
    private String baseUrl;
    private String gameId;
    private String fpid;
    private String lang;
    private String token;
    private String pkgChannel;
    /**
     * Stays 0 until setUiMode is called.
     */
    private int uiMode = 0;

    public String tipMessage;
    /**
     * Both constructors create this map.
     */
    public HashMap<String, PrivacyBean> mPrivacyBeanMap;

    public KGConfig(String baseUrl, String gameId, String fpid, String lang) {
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.fpid = fpid;
        this.lang = lang;
        mPrivacyBeanMap = new HashMap<String, PrivacyBean>();
    }

    /**
     * Leaves every string setting null; only the map is created.
     */
    public KGConfig() {
        mPrivacyBeanMap = new HashMap<String, PrivacyBean>();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public String getFpid() {
        return fpid;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public int getUiMode() {
        return uiMode;
    }

    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
    }

    /**
     * Each array element becomes a PrivacyBean stored under its key, added to what the map already
     * holds. A repeated key replaces the earlier bean, so the last occurrence wins, and a null
     * array leaves the map unchanged.
     */
    public void updatePrivacyBean(JSONArray pertmission) {
        if(pertmission != null) {
            for(int i = 0; i < pertmission.length(); i ++) {
                PrivacyBean privacyBean = new PrivacyBean(pertmission.optJSONObject(i));
                mPrivacyBeanMap.put(privacyBean.getKey(), privacyBean);
            }
        }
    }

    /**
     * Returns null for a key that was never loaded.
     */
    public PrivacyBean getPrivacyBean(String key) {
        return mPrivacyBeanMap.get(key);
    }
}
