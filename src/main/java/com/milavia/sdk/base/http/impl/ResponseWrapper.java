/*
 * Collects the outcome of one request attempt, both in its own fields and in a
 * FunResponse.Builder, and decides what happens next. handleRetry moves to a backup URL or does a
 * counted full retry, clearing the attempt's state with reset first. handleResponseInterceptor
 * builds the final response and lets the request's interceptor replace it, and run passes it to
 * the callback as success or failure. Only a status of exactly 200 counts as success, so a 204 or
 * 304 goes down the failure and retry path.
 */
package com.milavia.sdk.base.http.impl;

import android.os.SystemClock;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.FunResponseBody;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

@SuppressWarnings("SpellCheckingInspection")
public final class ResponseWrapper implements Runnable {

    private final RequestWrapper reqWrapper;
    private final FunCallback callback;
    private final FunResponse.Builder respBuilder;
    /**
     * Keeps the first exception recorded in an attempt; setHttpException and the failure path in
     * run reuse it rather than overwrite it.
     */
    private FunHttpException httpException;
    private int httpCode;
    private String httpMessage;
    private FunResponse finalResponse;

    ResponseWrapper(RequestWrapper reqWrapper, FunCallback callback) {
        this.reqWrapper = reqWrapper;
        this.callback = callback;

        respBuilder = new FunResponse.Builder();
        respBuilder.request(reqWrapper.realRequest);
    }

    private FunResponse createResponseInterceptError(FunResponse response) {
        return new FunResponse.Builder().request(response.request())
                .httpCode(-1)
                .msg("[ResponseWrapper] handle interceptor failed")
                .body(response.responseBody())
                .build();
    }

    private FunHttpException fixHttpExceptionNull(FunHttpException e, String msg) {
        return e != null ? e : new FunHttpException(msg);
    }

    private FunHttpException fixHttpExceptionNull(FunHttpException e, Throwable cause) {
        return e != null ? e : new FunHttpException(cause);
    }

    private FunResponse handleInterceptor(IFunResponseInterceptor interceptor, FunResponse response) {
        FunResponse newResponse = interceptor.handleResponse(response);
        // When the interceptor returns a different response, closing the new one also closes the
        // original, so the original's connection body is released with it.
        if (newResponse != response) {
            newResponse.whenClosed(() -> FunIOUtil.close(response));
        }
        return newResponse;
    }

    private boolean httpSuccess() {
        return httpCode == HttpURLConnection.HTTP_OK;
    }

    private boolean shouldBackupUrlRetry() {
        return httpCode != HttpURLConnection.HTTP_OK;
    }

    void handleResponseInterceptor() {
        IFunResponseInterceptor interceptor = reqWrapper.realRequest.responseInterceptor();
        FunResponse response = respBuilder.build();
        if (interceptor == null) {
            finalResponse = response;
            return;
        }

        try {
            finalResponse = handleInterceptor(interceptor, response);
        } catch (Exception e) {
            FunLog.w("ResponseWrapper.handleResponseInterceptor error", e);
            // The state is rewritten so that run reports this as a failure, while the error
            // response keeps the original body.
            setHttpCode(-1);
            setHttpException(e);
            setMessage("[ResponseWrapper] handle Response Interceptor failed");
            finalResponse = createResponseInterceptError(response);
            if (e instanceof FunDevTimeException) {
                // 开发期异常需要继续抛出
                throw e;
            }
        }
    }

    boolean handleRetry() {
        if (httpSuccess()) {
            return false;
        }

        FunRequest realReq = reqWrapper.realRequest;
        // Backup URLs are tried first, with no delay and without forcing the main URL. Only when
        // none remain does a full retry take one from the retry count, sleep the retry interval on
        // the current thread and restart from the main URL.
        if (realReq.hasBackupUrl() && shouldBackupUrlRetry()) {
            // Retry with backup url
            reset();

            realReq.moveToNextUrl();
            FunLog.d("ResponseWrapper.handleRetry.backupUrl: {0}", realReq.url());
            reqWrapper.doRequest(false);
            return true;
        }

        if (!realReq.canFullRetry()) {
            return false;
        }

        // Full retry
        FunLog.d("ResponseWrapper.handleRetry.canFullRetry");
        reset();

        realReq.consumeRetryCount();
        SystemClock.sleep(realReq.retryIntervalMs());
        reqWrapper.doRequest(true);
        return true;
    }

    /**
     * Clears the previous attempt so its failure cannot leak into the next one. Without nulling
     * httpException, setHttpException would keep the old exception, and a stale message or body
     * would end up in the rebuilt response.
     */
    void reset() {
        httpCode = 0;
        respBuilder.httpCode(-1);
        setMessage(null);

        respBuilder.body(null);
        respBuilder.recycle();

        httpException = null;
    }

    FunResponse response() {
        return finalResponse;
    }

    @Override
    public void run() {
        try {
            if (httpSuccess()) {
                if (callback != null) callback.onResponse(finalResponse);
                return;
            }

            // When no exception was recorded, as for a server reply of 404, one is built from
            // httpMessage, which is the status line's text such as "Not Found".
            httpException = fixHttpExceptionNull(httpException, httpMessage);
            httpException.setResponse(finalResponse);
            if (callback != null) callback.onFailure(httpException);
        } catch (Throwable e) {
            FunLog.w("[ResponseWrapper] handle response error", e);
            if (e instanceof FunDevTimeException) {
                // 开发期异常需要继续抛出
                throw e;
            }
        } finally {
            // Asynchronous responses are closed as soon as the callback returns, so a callback
            // must read the body inside the call; synchronous callers get it open.
            if (!reqWrapper.isSync) {
                FunIOUtil.close(finalResponse);
            }
        }
    }

    public void sendResponse() {
        this.run();
    }

    void setHttpCode(int code) {
        httpCode = code;
        respBuilder.httpCode(code);
    }

    void setHttpException(Exception e) {
        httpException = fixHttpExceptionNull(httpException, e);

        // Timeouts also put the exception's text into the response message, while other failures
        // leave the message as it was set before.
        if (e instanceof SocketTimeoutException) {
            setMessage(e.getLocalizedMessage());
        }
    }

    void setHttpUrlConnection(HttpURLConnection urlConnection) {
        respBuilder.body(FunResponseBody.create(urlConnection, this.reqWrapper.realRequest.isToUIThread()));
    }

    void setMessage(String msg) {
        httpMessage = msg;
        respBuilder.msg(msg);
    }
}
