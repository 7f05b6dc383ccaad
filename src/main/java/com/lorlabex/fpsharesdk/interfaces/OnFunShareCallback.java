package com.lorlabex.fpsharesdk.interfaces;

import org.json.JSONObject;

/** Hears each share result: {code, type:"share", message, data}. */
public interface OnFunShareCallback {

    void onFunShareCallback(JSONObject response);
}
