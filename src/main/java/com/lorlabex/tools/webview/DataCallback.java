package com.lorlabex.tools.webview;

/** Receives each message of a web window, as JSON text. */
public interface DataCallback {

    void onPostData(String data);
}
