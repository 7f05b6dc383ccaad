package com.obterex.sdk.plugin.social;

import org.json.JSONObject;

/**
 * A social login's outcome: on success the data holds the platform's user (tokens, ids, name).
 */
public interface AuthResultListener {
    void onResult(boolean success, String msg, JSONObject data);
}
