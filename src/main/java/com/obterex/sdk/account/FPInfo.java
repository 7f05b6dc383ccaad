/*
 * Holds the SDK configuration: app credentials, API key and IV, server URL, language, device and
 * channel ids, game area, privacy flags and per-key social settings. FPAccountSDK keeps one copy
 * and folds each init argument into it with merge. merge overwrites the string fields, gameArea
 * and the IV only when the new object supplies a usable value. The two privacy flags are not
 * merged: agreePrivacy, restoreAgreePrivacy and resetPrivacyAgreeCheckState set them from the game
 * area and ConfigManager's Korea check.
 */
package com.obterex.sdk.account;

import com.obterex.sdk.account.impl.ConfigManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FPInfo {

    public String AppId;
    public String AppSecret;
    public String ApiKey;
    public byte[] ApiIV;
    public String ApiVersion = "v1";
    public String SmVOrganization;
    public String SmVAppid;
    public boolean isShowAccountLogin = false;
    public FPAccountAreaEnum gameArea = FPAccountAreaEnum.GLOBAL;
    /**
     * 是否默认勾选隐私协议
     */
    public boolean isDefaultPrivacyAgree = false;
    /**
     * 是否需要勾选隐私协议
     */
    public boolean isCheckPrivacyAgree = false;

    public String ServerUrl;
    public String lang;
    public String fpDeviceId;
    public String fpDeviceToken;
    public String pkgChannel;

    /**
     * merge adds or replaces keys from the new info but never removes entries already present.
     */
    public Map<String, JSONObject> socialConfig = new HashMap<>();

    /**
     * Defaults to 1 and, unlike the string fields, is always overwritten by merge, even with the
     * new object's default.
     */
    private int euChild = 1;

    private static byte[] fixNull(byte[] v) {
        return v == null ? new byte[0] : v;
    }

    public void agreePrivacy() {
        isDefaultPrivacyAgree = true;
    }

    public int getEuChild() {
        return this.euChild;
    }

    public void merge(FPInfo newInfo) {
        // Each string field is copied only when it is non-null and non-empty, so an init that
        // leaves a field blank keeps the earlier value; an empty ServerUrl, for example, keeps the
        // one set before.
        if (newInfo.AppId != null && !newInfo.AppId.isEmpty()) {
            this.AppId = newInfo.AppId;
        }
        if (newInfo.AppSecret != null && !newInfo.AppSecret.isEmpty()) {
            this.AppSecret = newInfo.AppSecret;
        }
        if (newInfo.ApiKey != null && !newInfo.ApiKey.isEmpty()) {
            this.ApiKey = newInfo.ApiKey;
        }
        if (newInfo.ServerUrl != null && !newInfo.ServerUrl.isEmpty()) {
            this.ServerUrl = newInfo.ServerUrl;
        }
        if (newInfo.lang != null && !newInfo.lang.isEmpty()) {
            this.lang = newInfo.lang;
        }
        if (newInfo.pkgChannel != null && !newInfo.pkgChannel.isEmpty()) {
            this.pkgChannel = newInfo.pkgChannel;
        }
        if (newInfo.SmVOrganization != null && !newInfo.SmVOrganization.isEmpty()) {
            this.SmVOrganization = newInfo.SmVOrganization;
        }
        if (newInfo.SmVAppid != null && !newInfo.SmVAppid.isEmpty()) {
            this.SmVAppid = newInfo.SmVAppid;
        }
        if (newInfo.fpDeviceId != null && !newInfo.fpDeviceId.isEmpty()) {
            this.fpDeviceId = newInfo.fpDeviceId;
        }
        if (newInfo.fpDeviceToken != null && !newInfo.fpDeviceToken.isEmpty()) {
            this.fpDeviceToken = newInfo.fpDeviceToken;
        }
        // gameArea is replaced whenever the new value is non-null; the inner inequality check does
        // not change the result.
        if (newInfo.gameArea != null) {
            if (this.gameArea != newInfo.gameArea) {
                this.gameArea = newInfo.gameArea;
            }
        }
        // The IV is taken only when it is longer than 8 bytes: a 16-byte array replaces the stored
        // one, while an 8-byte or empty array leaves the stored IV unchanged.
        if (newInfo.ApiIV != null && newInfo.ApiIV.length > 8) {
            this.ApiIV = newInfo.ApiIV;
        }
        // These three are copied unconditionally: euChild and isShowAccountLogin take the new
        // object's values even when those are defaults, and socialConfig entries are merged key by
        // key.
        this.setEuChild(newInfo.euChild);
        this.isShowAccountLogin = newInfo.isShowAccountLogin;
        this.socialConfig.putAll(newInfo.socialConfig);
    }

    /**
     * A tick is required only outside CN and outside Korea. GLOBAL with isKorea false gives true,
     * and CN gives false. The Korea check is read from ConfigManager at the time of the call.
     */
    public void resetPrivacyAgreeCheckState() {
        boolean isKorea = ConfigManager.getInstance().isKorea();
        isCheckPrivacyAgree = gameArea != FPAccountAreaEnum.CN && !isKorea;
    }

    /**
     * Turns the default tick back on everywhere except Korea, then recomputes whether a tick is
     * required, so both flags follow the current area and Korea check.
     */
    public void restoreAgreePrivacy() {
        boolean isKorea = ConfigManager.getInstance().isKorea();
        isDefaultPrivacyAgree = !isKorea;

        resetPrivacyAgreeCheckState();
    }

    public void setEuChild(int euChild) {
        this.euChild = euChild;
    }

    @Override
    public String toString() {
        // secrets are masked because this text goes to the debug log
        return "FPInfo{" +
                "AppId='" + AppId + '\'' +
                ", AppSecret='" + (AppSecret == null ? null : "***") + '\'' +
                ", ApiKey='" + (ApiKey == null ? null : "***") + '\'' +
                ", ApiIV=" + Arrays.toString(ApiIV) +
                ", ApiVersion='" + ApiVersion + '\'' +
                ", ServerUrl='" + ServerUrl + '\'' +
                ", lang='" + lang + '\'' +
                ", SmVOrganization='" + SmVOrganization + '\'' +
                ", SmVAppid='" + SmVAppid + '\'' +
                ", fpDeviceId='" + fpDeviceId + '\'' +
                ", fpDeviceToken='" + fpDeviceToken + '\'' +
                ", pkgChannel='" + pkgChannel + '\'' +
                ", isShowAccountLogin=" + isShowAccountLogin +
                ", gameArea=" + gameArea +
                ", socialConfig=" + socialConfig +
                ", isDefaultPrivacyAgree=" + isDefaultPrivacyAgree +
                ", isCheckPrivacyAgree=" + isCheckPrivacyAgree +
                '}';
    }
}
