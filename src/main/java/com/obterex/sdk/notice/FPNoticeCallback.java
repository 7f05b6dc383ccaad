package com.obterex.sdk.notice;

import java.util.Map;

/**
 * Hears the notice page: a call the page makes through fp_commonProtocol, and the view's close.
 */
public interface FPNoticeCallback {
    void onJavaScriptCallback(String function, Map<String, String> args);

    void onClosed();
}
