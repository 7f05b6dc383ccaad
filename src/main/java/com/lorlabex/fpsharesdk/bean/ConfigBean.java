package com.lorlabex.fpsharesdk.bean;

import org.json.JSONObject;

/**
 * The share settings from init (share page service shareUrl; upload serverUrl, appId, apiKey,
 * storage, userId, gameId, channel, fpId, serverId, lang) and the image, title and description of
 * the current share.
 */
public class ConfigBean {
    private final JSONObject config;
    private String imageUrl;
    private String title;
    private String description;

    public ConfigBean(JSONObject config) {
        this.config = config == null ? new JSONObject() : config;
    }

    /** Takes the current share's image_url (a local image path), title and description. */
    public void forJsonShare(JSONObject shareParams) {
        if (shareParams == null) {
            shareParams = new JSONObject();
        }
        imageUrl = shareParams.optString("image_url");
        title = shareParams.optString("title");
        description = shareParams.optString("description");
    }

    public JSONObject getConfig() {
        return config;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
