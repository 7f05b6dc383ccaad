package com.lorlabex.privacy.data;

import com.lorlabex.tools.JsonUtil;

import org.json.JSONObject;

/**
 * One privacy document of the server's config: {"key":"PRIVACY_POLICY","value":"Privacy Policy","link":"http://..."}.
 * The value is the text that the popups turn into a link.
 */
public class PrivacyBean {
    private final String key;
    private final String value;
    private final String link;

    public PrivacyBean(JSONObject jsonObject) {
        key = JsonUtil.optStr(jsonObject, "key", "");
        value = JsonUtil.optStr(jsonObject, "value", "");
        link = JsonUtil.optStr(jsonObject, "link", "");
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }
}
