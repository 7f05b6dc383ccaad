package com.lorlabex.sdk.help_center;

import org.json.JSONObject;

/**
 * Hears every help-center event as a {code,type,message,data} envelope (KGHelpCenter.buildJson).
 */
public interface OnKGHelpCenterCallback {
    void onCallback(JSONObject json);
}
