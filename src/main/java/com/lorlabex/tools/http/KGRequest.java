/*
 * Collects the settings for one HTTP call through chained setters that each return the same
 * object: URL, method, headers, body, timeout, retry limits, callback and callback thread. build()
 * fills in defaults and fixes the body's content type once. start() or startOnCurrentThread() then
 * hands the object to KGHttp. KGResponse reads the callback, the thread flag and the retry fields,
 * and counts maxRetryCount down on each retry.
 */
package com.lorlabex.tools.http;

import java.util.ArrayList;

public class KGRequest {

    static final String TYPE_KEY_VALUE = "application/x-www-form-urlencoded; charset=UTF-8";
    static final String TYPE_JSON = "application/json";
    static final String TYPE_JSON_UTF8 = "application/json; charset=UTF-8";
    static final String TYPE_FORM_AND_FILES = "multipart/form-data";

    String url;
    String requestMethod;
    boolean isUseEncode;

    int timeout = 7 * 1000;
    /**
     * KGResponse.finish decrements this on each failed attempt, so retryCount(2) allows two
     * repeats before onError is called.
     */
    int maxRetryCount = 0;//最大的重试次数
    long retryInterval = 0L;//重试间隔

    ArrayList<String> headers;
    KGRequestBody requestBody;
    Callback callback;

    /**
     * When true, KGResponse leaves the body unread and calls the callback directly; when false, it
     * reads the body at once and posts callbacks through ThreadUtil.runOnUI.
     */
    boolean isOnWorkThread = false;

    public KGRequest url(String url) {
        this.url = url;
        return this;
    }

    public String url() {
        return url;
    }

    public KGRequest retryInterval(long retryInterval) {
        this.retryInterval = retryInterval;
        return this;
    }

    public KGRequest retryCount(int count) {
        this.maxRetryCount = count;
        return this;
    }

    @Deprecated
    public KGRequest callbackThread(boolean isOnWorkThread) {
        this.isOnWorkThread = isOnWorkThread;
        return this;
    }

    public KGRequest backOnThread() {
        this.isOnWorkThread = true;
        return this;
    }

    public KGRequest post() {
        this.requestMethod = "POST";
        return this;
    }

    public KGRequest get() {
        this.requestMethod = "GET";
        return this;
    }

    public KGRequest body(KGRequestBody body) {
        this.requestBody = body;
        return this;
    }

    public KGRequest timeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public KGRequest callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Headers are kept as one flat list of alternating key and value, so calls with (A,1) and
     * (B,2) give [A, 1, B, 2]; repeated keys are kept.
     */
    public KGRequest addHeader(String key, String value) {
        if (headers == null) {
            headers = new ArrayList<>();
        }
        headers.add(key);
        headers.add(value);
        return this;
    }


    public KGRequest encode() {
        this.isUseEncode = true;
        return this;
    }

    private boolean isBuild;

    /**
     * Runs once per object: later calls, or a body() set afterwards, do not change the defaults or
     * the content type chosen here.
     */
    KGRequest build() {
        if (!isBuild) {
            if (requestBody == null) {
                requestBody = new KGRequestBody();
            }

            if (requestMethod == null) {
                requestMethod = "POST";
            }

            requestBody.build();

            isBuild = true;
        }
        return this;
    }

    public void start() {
        KGHttp.add(this);
    }

    public void startOnCurrentThread() {
        KGHttp.addToCurrentThread(this);
    }

}
