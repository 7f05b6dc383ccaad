package com.lorlabex.fpsharesdk.base;

import java.util.Map;

/**
 * A way of sharing a page. share() takes share_url, share_title and share_content and reports the
 * platform it used and its code: 1 when the share was handed over, anything else when it failed.
 */
public abstract class FPBaseShare {

    public interface OnShareResult {
        void onResult(String type, int code);
    }

    public abstract void share(Map<String, String> shareParams, OnShareResult result);
}
