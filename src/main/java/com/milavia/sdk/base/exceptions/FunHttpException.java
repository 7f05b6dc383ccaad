/*
 * Checked exception that can carry the FunResponse of a failed HTTP call; its accessors read code,
 * message, body and request from that response.
 */
package com.milavia.sdk.base.exceptions;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;

public final class FunHttpException extends Exception {
    /**
     * This is null until setResponse is called, and every accessor except response dereferences
     * it, so they throw NullPointerException before then.
     */
    private FunResponse mResponse;

    public FunHttpException(String message) {
        super(message);
    }

    public FunHttpException(Throwable cause) {
        super(cause);
    }

    public String bodyString() {
        return mResponse.bodyString();
    }

    public int httpCode() {
        return mResponse.httpCode();
    }

    public String httpInfo() {
        return "httpCode:[" + mResponse.httpCode() + "], httpMsg:[" + mResponse.msg() + "], body:[" + bodyString() + "]";
    }

    public FunRequest request() {
        return mResponse.request();
    }

    public FunResponse response() {
        return mResponse;
    }

    public void setResponse(FunResponse response) {
        mResponse = response;
    }

    public String url() {
        return mResponse.request().url();
    }
}
