package com.lorlabex.guard;

import org.json.JSONObject;

/**
 * Hears each guard result: {"code","message","type",...}.
 */
public interface OnGuardCallback {
    void onCallback(JSONObject result);
}
