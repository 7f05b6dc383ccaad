/*
 * Wraps the outcome of one HTTP call: the status code, the message, the open HttpURLConnection and
 * a cached UTF-8 body string. finish() routes it to the request's callback or queues a retry.
 * setRequest must come before setConnection, which reads request.isOnWorkThread. Without that flag
 * the body is read at once, which also disconnects; with it, the connection stays open until
 * finish() so the callback can stream it. string(), getOutputStream(), toByteArray() and
 * toJSONObject() all share the one cached string.
 */
package com.lorlabex.tools.http;

import android.text.TextUtils;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class KGResponse {

    private KGRequest request;

    /**
     * -1 marks no usable response; finish() treats every value other than 200 as a failure.
     */
    private int code = -1;
    private String message;
    private HttpURLConnection connection;
    private String streamToString;

    KGResponse() {
    }

    void setConnection(HttpURLConnection connection) {
        this.connection = connection;

        if (request.isOnWorkThread) {
            return;
        }

        // The body is read eagerly because toByteArrayOutputStream disconnects, and this keeps the
        // body available to a callback that runs later through ThreadUtil.runOnUI.
        streamToString = getStringFromConnection(connection);
        // A body that could not be read whole is an error, not a 200 without a body.
        if (streamToString == null && code == HttpURLConnection.HTTP_OK) {
            code = -1;
        }
    }

    void setCode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }

    void setRequest(KGRequest request) {
        this.request = request;
    }

    public KGRequest request() {
        return request;
    }

    /**
     * The same KGResponse is reused: on retry, its code, message and cached body are cleared and
     * the same request goes back to KGHttp, with maxRetryCount counted down in the request. With
     * retryCount(1), the first failure retries and the second calls onError.
     */
    void finish() {
        if (request == null) {
            return;
        }

        if (code == HttpURLConnection.HTTP_OK) {
            if (request.callback != null) {
                if (request.isOnWorkThread) {
                    // The callback is called synchronously here, so the connection is still open
                    // while it runs; disconnect() below runs after it returns.
                    request.callback.onResponse(this);
                } else {
                    ThreadUtil.runOnUI(() -> request.callback.onResponse(this));
                }
            }
        } else {
            if (request.maxRetryCount > 0) {
                request.maxRetryCount--;
                code = -1;
                message = null;
                streamToString = null;
                KGLog.i("[sdk-log-http]", "[KGResponse|finish]==> retryCount = ", request.maxRetryCount);

                if (request.retryInterval > 0L) {
                    // A positive interval delays the re-add through ThreadUtil.runOnUI; otherwise
                    // the request is re-added at once.
                    ThreadUtil.runOnUI(() -> KGHttp.add(this.request), request.retryInterval);
                } else {
                    KGHttp.add(this.request);
                }
            } else {
                if (request.callback != null) {
                    if (request.isOnWorkThread) {
                        request.callback.onError(this);
                    } else {
                        ThreadUtil.runOnUI(() -> request.callback.onError(this));
                    }
                }
            }
        }

        disconnect();
    }


    public String string() {
        if (streamToString == null) {
            streamToString = getStringFromConnection(connection);
        }

        return streamToString;
    }

    /**
     * The bytes are the UTF-8 encoding of the decoded body text, not the bytes as read; the result
     * is null when the body could not be read.
     */
    public ByteArrayOutputStream getOutputStream() {
        if (streamToString == null) {
            streamToString = getStringFromConnection(connection);
        }

        if (streamToString == null) {
            return null;
        }

        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            outputStream.write(streamToString.getBytes("UTF-8"));
            outputStream.flush();
        } catch (IOException e) {
            KGLog.e("[sdk-log]", "[KGResponse|getOutputStream]", e);
        }

        return outputStream;
    }

    /**
     * Gives the raw stream only while the connection is open. That holds only with backOnThread
     * and before string() or a similar method has read the body, since reading disconnects.
     */
    public InputStream getInputStream() {
        if (connection == null) {
            throw new NullPointerException("Connection is null, this method must be set to 'KGRequest.backOnThread' to be used");
        }

        try {
            return connection.getInputStream();
        } catch (IOException e) {
            KGLog.w("[sdk-log]", "[KGResponse|getInputStream]==> get inputStream failed", e);
        }

        return null;
    }

    /**
     * Never returns null: an unreadable body gives an empty array.
     */
    public byte[] toByteArray() {
        if (streamToString == null) {
            streamToString = getStringFromConnection(connection);
        }

        byte[] bytes;
        if (streamToString != null) {
            try {
                bytes = streamToString.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                KGLog.w("[sdk-log]", "[KGResponse|toByteArray]==> streamToString to bytes failed", e);
                bytes = new byte[0];
            }
        } else {
            bytes = new byte[0];
        }

        return bytes;
    }

    public JSONObject toJSONObject() {
        return JsonUtil.buildJSONObject(string());
    }

    /**
     * Returns null when the stream could not be obtained or read, and callers use that null to
     * detect a failed read.
     */
    private String getStringFromConnection(HttpURLConnection connection) {
        ByteArrayOutputStream outputStream = toByteArrayOutputStream(connection);
        if (outputStream == null) {
            return null;
        }

        try {
            return outputStream.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            KGLog.e("[sdk-log]", "[KGResponse|getStringFromConnection]==> outputStream to string failed", e);
        } finally {
            KGTools.closeIO(outputStream);
        }
        return null;
    }

    /**
     * The finally block disconnects even on failure; a read error returns null rather than a
     * partial body.
     */
    private ByteArrayOutputStream toByteArrayOutputStream(HttpURLConnection connection) {
        InputStream inputStream = KGHttp.unzipInputStream(connection);
        if (inputStream == null) {
            return null;
        }

        ByteArrayOutputStream outputStream = null;

        try {
            outputStream = new ByteArrayOutputStream();
            int length;
            byte[] bt = new byte[1024];
            while ((length = inputStream.read(bt)) != -1) {
                outputStream.write(bt, 0, length);
            }

            outputStream.flush();
        } catch (Exception e) {
            KGLog.w("[sdk-log-http]", "[KGResponse|toByteArrayOutputStream]==> to ByteArrayOutputStream failed:", e);
            outputStream = null;
        } finally {
            disconnect();
        }
        KGTools.closeIO(inputStream);

        return outputStream;
    }

    /**
     * Nulls the field so that repeat calls from finish() and from the body reader do nothing, and
     * getInputStream() can report the closed state.
     */
    private void disconnect() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("url--> ").append(request.url).append(" ");

        // string() may read the body here, which disconnects; request must already be set, or the
        // url access throws.
        if (code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(string())) {
            out.append("KGResponse:")
                    .append(string());
        } else {
            out.append("KGResponse:")
                    .append("{\"code\":")
                    .append(code)
                    .append(",\"message\":\"")
                    .append(message)
                    .append("\"}");
        }

        return out.toString();
    }
}
