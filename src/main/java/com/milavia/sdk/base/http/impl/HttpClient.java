/*
 * Performs GET and POST requests over HttpURLConnection and drives each one through a
 * RequestWrapper. call queues the wrapper on an executor, while callSync runs it on the caller's
 * thread. RequestWrapper.run picks doGet or doPost, and each records on the wrapper's
 * ResponseWrapper either the status, message and open connection, or a code of -1 with the
 * exception. Each then hands back to RequestWrapper.onComplete for retry or delivery, and
 * sendResponseToUIThread posts that ResponseWrapper, itself a Runnable, to the main looper.
 */
package com.milavia.sdk.base.http.impl;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.milavia.sdk.base.exceptions.FunException;
import com.milavia.sdk.base.http.FunHeader;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.http.interfaces.IFunHttpClient;
import com.milavia.sdk.base.http.interfaces.IFunRequestWorker;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class HttpClient implements IFunHttpClient, IFunRequestWorker {

    private static final String LOG_URL_FORMAT = "[HttpClient|{0}] Url: ***************\n----->\n {1} \n<-----";
    /**
     * Built once per instance from the OS API level and the build fingerprint; it is sent only
     * when the request's own headers give no User-Agent.
     */
    private final String mUserAgent = String.format(Locale.ENGLISH, "FPX/Android(v%d/%s)",
            Build.VERSION.SDK_INT, Build.FINGERPRINT);
    private final Handler mUIHandler;
    /**
     * Null until initClient supplies an executor or the first asynchronous call creates one
     * through ThreadUtil; callSync never uses it.
     */
    private ExecutorService mExecutor;

    public HttpClient() {
        FunLog.d("[HttpClient] userAgent: {0}", mUserAgent);
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    private void addHeadersToConnection(HttpURLConnection connection, FunHeader header) {
        // This runs after the fixed properties in doGet and doPost, and setRequestProperty
        // replaces an earlier value of the same key. So request headers such as Content-Type or
        // accept-encoding override those defaults.
        for (int i = 0, c = header.size(); i < c; i++) {
            connection.setRequestProperty(header.name(i), header.value(i));
        }
        if (header.size() > 0) {
            FunLog.d("[HttpClient] Header: ***************\n----->\n{0} \n<-----", header);
        }

        if (header.get("User-Agent") == null) {
            connection.setRequestProperty("User-Agent", mUserAgent);
        }
    }

    /**
     * Only UnknownHostException is rewrapped, as a FunException carrying its message and its cause
     * rather than the exception itself; every other exception is returned unchanged.
     */
    private Exception checkException(Exception error) {
        if (error instanceof UnknownHostException) {
            return new FunException(error.getMessage(), error.getCause());
        }
        return error;
    }

    private ExecutorService executor() {
        if (mExecutor == null) {
            // Because creation is lazy, an initClient before the first call means ThreadUtil is
            // never asked; a later initClient swaps the executor for subsequent calls.
            mExecutor = ThreadUtil.executor();
        }
        return mExecutor;
    }

    @Override
    public void call(FunRequest request, FunCallback callback) {
        executor().execute(new RequestWrapper(this, request, false, callback));
    }

    @Override
    public FunResponse callSync(FunRequest request) {
        return new RequestWrapper(this, request, true, null).execute();
    }

    @Override
    public void doGet(RequestWrapper reqWrapper) {
        ResponseWrapper rawResponse = reqWrapper.response;
        try {
            FunLog.d(LOG_URL_FORMAT, "Get", reqWrapper.realRequest.url());

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(
                    reqWrapper.realRequest.url()).openConnection();

            // The same value bounds both connecting and each read; HttpURLConnection treats 0 as
            // no limit.
            int timeout = reqWrapper.realRequest.timeout();
            urlConnection.setReadTimeout(timeout);
            urlConnection.setConnectTimeout(timeout);

            urlConnection.setRequestMethod(reqWrapper.realRequest.method());
            urlConnection.setRequestProperty("Charset", "UTF-8");
            // 显式声明 gzip 后 HttpURLConnection 不再自动解压，响应需手动解压
            urlConnection.setRequestProperty("accept-encoding", "gzip");
            urlConnection.setRequestProperty("connection", "keep-alive");
            urlConnection.setUseCaches(false);
            urlConnection.setInstanceFollowRedirects(true);
            addHeadersToConnection(urlConnection, reqWrapper.realRequest.headers());

            // getResponseCode performs the actual connect and exchange, so network failures
            // surface here as exceptions. The connection is stored unread and not disconnected, so
            // the response body can stream from it later.
            rawResponse.setHttpCode(urlConnection.getResponseCode());
            rawResponse.setMessage(urlConnection.getResponseMessage());
            rawResponse.setHttpUrlConnection(urlConnection);
        } catch (Exception e) {
            Exception error = checkException(e);
            FunLog.w("[HttpClient|doGet] sent request failed", error);
            // A failed attempt is recorded as code -1, which ResponseWrapper treats as non-success
            // and may retry.
            rawResponse.setHttpCode(-1);
            rawResponse.setHttpException(error);
        }

        // Reached on success and failure alike; retry, interceptor and delivery all continue from
        // here on this same thread.
        reqWrapper.onComplete();
    }

    @Override
    public void doPost(RequestWrapper reqWrapper) {
        ResponseWrapper rawResponse = reqWrapper.response;
        FunRequestBody body = reqWrapper.realRequest.body();
        DataOutputStream os = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(reqWrapper.realRequest.url());
            FunLog.d(LOG_URL_FORMAT, "Post", reqWrapper.realRequest.url());

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            int timeout = reqWrapper.realRequest.timeout();
            urlConnection.setReadTimeout(timeout);
            urlConnection.setConnectTimeout(timeout);

            urlConnection.setRequestMethod(reqWrapper.realRequest.method());
            urlConnection.setRequestProperty("Charset", "UTF-8");

            // 显式声明 gzip 后 HttpURLConnection 不再自动解压，响应需手动解压
            urlConnection.setRequestProperty("accept-encoding", "gzip");
            urlConnection.setRequestProperty("connection", "keep-alive");

            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", body.contentType());
            urlConnection.setInstanceFollowRedirects(true);
            addHeadersToConnection(urlConnection, reqWrapper.realRequest.headers());

            outputStream = urlConnection.getOutputStream();
            os = new DataOutputStream(outputStream);
            // The body must be fully written before getResponseCode, which finishes sending the
            // request and reads the reply.
            body.writeTo(os);

            rawResponse.setHttpCode(urlConnection.getResponseCode());
            rawResponse.setMessage(urlConnection.getResponseMessage());
            rawResponse.setHttpUrlConnection(urlConnection);
        } catch (Exception e) {
            Exception error = checkException(e);
            FunLog.w("[HttpClient|doPost] sent request failed", error);
            rawResponse.setHttpCode(-1);
            rawResponse.setHttpException(error);
        } finally {
            // Closes the writer, the raw stream and the body whether or not the exchange
            // succeeded; the connection itself stays open for the response body.
            FunIOUtil.close(os, outputStream, body);
        }

        reqWrapper.onComplete();
    }

    @Override
    public void initClient(ExecutorService executor) {
        mExecutor = executor;
    }

    @Override
    public void sendResponseToUIThread(ResponseWrapper rawResponse) {
        // ResponseWrapper.run then executes on the main thread, so the callback and the closing of
        // an asynchronous response both happen there.
        mUIHandler.post(rawResponse);
    }

}
