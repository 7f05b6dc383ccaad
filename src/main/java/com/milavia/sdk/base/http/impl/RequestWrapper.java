/*
 * Holds one request, its sync flag and its ResponseWrapper, and routes execution to the worker by
 * HTTP method. Each attempt ends in onComplete, which either starts a retry through doRequest,
 * nesting the next attempt on the same thread and stack, or runs the interceptor and then delivers
 * the result directly or through the main thread.
 */
package com.milavia.sdk.base.http.impl;

import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;

public final class RequestWrapper implements Runnable {

    private final IFunRequestWorker requestWorker;
    final boolean isSync;
    final ResponseWrapper response;
    FunRequest realRequest;

    RequestWrapper(IFunRequestWorker requestWorker, FunRequest req, boolean isSync, FunCallback callback) {
        this.requestWorker = requestWorker;
        realRequest = req;
        this.isSync = isSync;
        response = new ResponseWrapper(this, callback);
    }

    void doRequest(boolean useMainUrl) {
        if (useMainUrl) {
            realRequest.forceMainUrl();
        }
        run();
    }

    FunResponse execute() {
        run();
        return response.response();
    }

    void onComplete() {
        if (response.handleRetry()) {
            return;
        }

        response.handleResponseInterceptor();

        if (realRequest.isToUIThread()) {
            requestWorker.sendResponseToUIThread(response);
        } else {
            response.sendResponse();
        }
    }

    @Override
    public void run() {
        switch (realRequest.method()) {
            case "POST":
                requestWorker.doPost(this);
                break;

            case "GET":
                requestWorker.doGet(this);
                break;
            // Methods other than POST and GET are only logged, so onComplete never runs, no
            // callback fires, and execute returns null.
            default:
                FunLog.e("[RequestRunnable|run] Unsupported http method: {0}", realRequest.method());
                break;
        }
    }
}
