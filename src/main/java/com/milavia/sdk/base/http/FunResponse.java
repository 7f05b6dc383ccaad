/*
 * Carries the result of one HTTP exchange: the status code, a message, the FunRequest that
 * produced it and an IFunResponseBody. bodyString reads the body once and caches the text, so
 * bodyString and bodyJson can be called repeatedly, while bodyBytes and bodyStream go to the body
 * on every call. close closes the body and then runs an optional WhenClosed callback.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunDevTimeException;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.thread.ThreadUtil;

import java.io.Closeable;
import java.io.InputStream;

import org.json.JSONObject;

public final class FunResponse implements Closeable {

    /**
     * Status the Builder holds until httpCode is called, so isSuccessful is false for such a
     * response.
     */
    public final static int DEF_ERR_CODE = -1;

    private final int                   httpCode;
    private final String                msg;
    private final FunRequest            request;
    private final IFunResponseBody responseBody;

    private String     bodyString;
    private WhenClosed whenClose;

    private FunResponse(Builder builder) {
        this.httpCode = builder.httpCode;
        this.msg = builder.msg;
        this.request = builder.request;
        this.responseBody = builder.body;
    }

    /**
     * InputStream -> 字节数组、低内存设备慎用，避免OOM
     */
    public byte[] bodyBytes() {
        // Unlike bodyString it does not check for a null body; with FunResponseBody, a second read
        // through another method throws unless the body was parsed into memory.
        return responseBody.bytes();
    }

    /**
     * @return 原始数据长度
     */
    public long bodyContentLength() {
        return responseBody.contentLength();
    }

    /**
     * @return 原始数据类型
     */
    public String bodyContentType() {
        return responseBody.contentType();
    }

    /**
     * @return 判断body是否为空
     */
    public boolean bodyIsNull() {
        return responseBody == null;
    }

    /**
     * String -> JsonObject
     */
    public JSONObject bodyJson() {
        // Goes through bodyString, so it reuses the cached text and does not read the body again.
        return FunJson.toJObject(bodyString());
    }

    /**
     * @return 返回输入流
     */
    public InputStream bodyStream() {
        // On the UI thread it throws FunDevTimeException before the body is touched.
        if (ThreadUtil.isUIThread()) {
            throw new FunDevTimeException("[FunResponse|bodyStream] Cannot run on the UI thread");
        }
        return responseBody.byteStream();
    }

    /**
     * 返回String结果
     */
    public String bodyString() {
        if (responseBody == null) {
            return null;
        }

        // Caches the first result; a null from string() is not cached, so string() is called again
        // on the next call.
        if (bodyString == null) {
            bodyString = responseBody.string();
        }
        return bodyString;
    }

    @Override
    public void close() {
        FunIOUtil.close(responseBody);
        if (whenClose != null) {
            whenClose.close();
        }
    }

    public int httpCode() {
        return httpCode;
    }

    public boolean isSuccessful() {
        // Only exactly 200 counts, so 201, 204 or a redirect are reported as unsuccessful.
        return httpCode == 200;
    }

    public String msg() {
        return msg;
    }

    public FunRequest request() {
        return request;
    }

    public IFunResponseBody responseBody() {
        return responseBody;
    }

    @Override
    public String toString() {
        return super.toString() + "{" +
                "httpCode=" + httpCode +
                ", msg='" + msg + '\'' +
                ", request=" + request +
                ", responseBody=" + responseBody +
                '}';
    }

    public String url() {
        return request.url();
    }

    /**
     * Holds a single callback; a later call replaces the earlier one.
     */
    public void whenClosed(WhenClosed whenClose) {
        this.whenClose = whenClose;
    }

    public interface WhenClosed {

        void close();
    }

    public final static class Builder {

        int                   httpCode = DEF_ERR_CODE;
        String                msg;
        IFunResponseBody body;
        FunRequest            request;

        public Builder body(IFunResponseBody body) {
            this.body = body;
            return this;
        }

        public FunResponse build() {
            return new FunResponse(this);
        }

        /**
         * 设置http响应码
         */
        public Builder httpCode(int httpCode) {
            this.httpCode = httpCode;
            return this;
        }

        /**
         * 设置消息
         */
        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        public void recycle() {
            // Closes the body without building a response, for a Builder whose body will not be
            // handed out.
            FunIOUtil.close(body);
        }

        public Builder request(FunRequest request) {
            this.request = request;
            return this;
        }
    }
}
