package com.lorlabex.notice;

/**
 * Receives each notice result (initNotice, bi open/close) as a JSON string.
 */
public interface NoticeCallback {
    void onNoticeCallback(String msg);
}
