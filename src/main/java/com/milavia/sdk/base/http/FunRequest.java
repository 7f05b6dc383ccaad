/*
 * Describes one HTTP request: the method, body, headers, timeout, retry settings, an optional
 * response interceptor, and an ordered list of URLs in which index 0 is the main URL and the rest
 * are backups. The Builder collects settings and build() turns them into a request, and
 * newBuilder() copies a request back into a Builder. Two fields stay mutable after building: the
 * remaining retry count and the index of the URL in use. So one instance carries retry state
 * across attempts: consumeRetryCount and canFullRetry track retries, while moveToNextUrl,
 * hasBackupUrl and forceMainUrl move the cursor that url() reads.
 */
package com.milavia.sdk.base.http;

import android.text.TextUtils;

import com.milavia.sdk.base.http.interfaces.IFunResponseInterceptor;
import com.milavia.sdk.base.utils.ArrayUtils;
import com.milavia.sdk.base.utils.FunChecker;

import java.util.ArrayList;
import java.util.Arrays;

public final class FunRequest {

    /**
     * 默认超时时间
     */
    public final static int DEFAULT_TIMEOUT_MS = 5000;


    /**
     * Holds the main URL at index 0 and the backups after it in insertion order, with any backup
     * equal to the main URL removed; it is built by Builder.toUrlArray, so it always has at least
     * one entry.
     */
    private final String[]                   urlArray;
    private final String                     method;
    private final FunRequestBody             requestBody;
    private final FunHeader                  headers;
    private final int                        timeoutMillis;
    private final boolean                    isBackToUIThread;
    /**
     * Not final because consumeRetryCount lowers it during retries; toString and newBuilder see
     * the current value, not the one first configured.
     */
    private       int                        retryCount;
    private final long                       retryInterval;
    private final IFunResponseInterceptor responseInterceptor;


    /**
     * 调用次数从0开始
     * 最大值为 urlArray.len-1
     */
    private int urlIndex;

    /**
     * The headers are built from the Builder's header builder at this point and the URL array
     * comes from toUrlArray; urlIndex is copied as is, so a request made through newBuilder keeps
     * its position in the URL list.
     */
    private FunRequest(Builder builder) {
        this.method = builder.method;
        this.requestBody = builder.body;
        this.urlIndex = builder.urlIndex;
        this.urlArray = builder.toUrlArray();
        this.retryCount = builder.retryCount;
        this.headers = builder.headers.build();
        this.retryInterval = builder.retryInterval;
        this.timeoutMillis = builder.timeoutMillis;
        this.isBackToUIThread = builder.isBackToUIThread;
        this.responseInterceptor = builder.responseInterceptor;
    }

    /**
     * @return 返回备用链接列表
     */
    public String[] backupUrls() {
        // Returns a new array of everything after the main URL, e.g. [a, b, c] gives [b, c]; with
        // only the main URL it returns the shared ArrayUtils.EMPTY_STR_ARRAY instead.
        if (urlArray.length > 1) {
            String[] backupUrls = new String[urlArray.length - 1];
            System.arraycopy(urlArray, 1, backupUrls, 0, backupUrls.length);
            return backupUrls;
        }
        return ArrayUtils.EMPTY_STR_ARRAY;
    }

    /**
     * @return 请求消息体
     */
    public FunRequestBody body() {
        return requestBody;
    }

    /**
     * 是否还有剩余的重试次数
     */
    public boolean canFullRetry() {
        // Only a positive count allows a retry; zero, or a negative value set through the Builder,
        // both mean none remain.
        return retryCount > 0;
    }

    /**
     * 消耗重试次数
     */
    public void consumeRetryCount() {
        // Decrements with no lower bound, so calling it past zero makes the count negative, and
        // canFullRetry keeps reporting false.
        this.retryCount -= 1;
    }

    /**
     * 回到主链接，忽略备用链接
     */
    public void forceMainUrl() {
        // Resets only the cursor; the backups stay in urlArray, so hasBackupUrl and moveToNextUrl
        // can walk them again afterwards.
        urlIndex = 0;
    }

    /**
     * 是否还有未使用的备用连接
     *
     * @return 含有备用返回true, 反之返回false
     */
    public boolean hasBackupUrl() {
        // True while a URL exists after the current index, e.g. with three URLs it is true at
        // index 0 or 1 and false at 2; a request with only the main URL always returns false.
        return urlArray.length > 1 && urlIndex + 1 < urlArray.length;
    }

    /**
     * 获取指定key的header值
     *
     * @param name 需要获取的Key
     * @return 返回name对应的值
     */
    public String header(String name) {
        return headers.get(name);
    }

    /**
     * headers 返回headers
     */
    public FunHeader headers() {
        return headers;
    }

    /**
     * 标记回调是否返回主线程
     */
    public boolean isToUIThread() {
        return isBackToUIThread;
    }

    /**
     * @return 返回主链接
     */
    public String mainUrl() {
        // Always the first entry whatever urlIndex is; url() gives the URL currently in use.
        return urlArray[0];
    }

    /**
     * @return 请求类型
     */
    public String method() {
        return method;
    }

    /**
     * 移动到下一个备用url
     */
    public void moveToNextUrl() {
        // Stops at the last URL instead of wrapping, so a call at the end leaves urlIndex
        // unchanged; hasBackupUrl tells beforehand whether the move will happen.
        if (urlIndex + 1 < urlArray.length) {
            this.urlIndex += 1;
        }
    }

    /**
     * The copy keeps the current URL index, the remaining (possibly already consumed) retry count
     * and a header builder made from these headers.
     */
    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * @return 响应拦截器
     */
    public IFunResponseInterceptor responseInterceptor() {
        return responseInterceptor;
    }

    /**
     * 返回重试的间隔时间
     *
     * @return retryInterval 单位：ms
     */
    public long retryIntervalMs() {
        return retryInterval;
    }

    /**
     * @return 请求超时时间，单位 ms
     */
    public int timeout() {
        return timeoutMillis;
    }

    @Override
    public String toString() {
        return "FunRequest{" +
                "urlArray=" + Arrays.toString(urlArray) +
                ", method='" + method + '\'' +
                ", requestBody=" + requestBody +
                ", headers=" + headers +
                ", timeoutMillis=" + timeoutMillis +
                ", isBackToUIThread=" + isBackToUIThread +
                ", retryCount=" + retryCount +
                ", retryInterval=" + retryInterval +
                ", urlIndex=" + urlIndex +
                '}';
    }

    /**
     * @return 当前使用的链接
     */
    public String url() {
        // Reads urlArray at the cursor that moveToNextUrl advances and forceMainUrl resets; it
        // starts at the main URL.
        return this.urlArray[urlIndex];
    }

    /**
     * Only url must be set before build(); method, body and interceptor may stay null. Defaults
     * are no retries, a zero retry interval, isBackToUIThread false and DEFAULT_TIMEOUT_MS.
     */
    public final static class Builder {

        private String  method;
        // 第一条url
        private String  url;
        private FunRequestBody     body;
        private FunHeader.Builder  headers;
        private long               retryInterval;
        private int                retryCount;
        private boolean            isBackToUIThread;
        private int                timeoutMillis;
        private IFunResponseInterceptor responseInterceptor;

        /**
         * Stays null until backups are added or copied from a request; toUrlArray treats null and
         * empty alike.
         */
        private ArrayList<String> backupUrls;

        /**
         * 当前使用的url下标
         * 初始值为0
         */
        private final int urlIndex;

        public Builder() {
            this.urlIndex = 0;
            this.retryCount = 0;
            this.retryInterval = 0;
            this.isBackToUIThread = false;
            this.headers = new FunHeader.Builder();
            this.timeoutMillis = DEFAULT_TIMEOUT_MS;
        }

        private Builder(FunRequest request) {
            // Passes the request's current index on, so the rebuilt request points at the same URL
            // position.
            this(request, request.urlIndex);
        }

        private Builder(FunRequest request, int urlIndex) {
            this.method = request.method;
            this.url = request.urlArray[0];
            this.urlIndex = urlIndex;
            this.retryCount = request.retryCount;
            this.retryInterval = request.retryInterval;
            this.headers = request.headers.newBuilder();
            this.body = request.requestBody;
            this.timeoutMillis = request.timeoutMillis;
            this.isBackToUIThread = request.isBackToUIThread;
            this.responseInterceptor = request.responseInterceptor;

            // Copies only the backup part of urlArray; the main URL went to url above, keeping the
            // same split as a Builder filled by hand.
            if (request.urlArray.length > 1) {
                backupUrls = new ArrayList<>(Arrays.asList(request.urlArray)
                        .subList(1, request.urlArray.length));
            }
        }

        private String[] toUrlArray() {
            // With no backups the array holds just the main URL.
            if (backupUrls == null || backupUrls.isEmpty()) {
                return new String[]{this.url};
            }
            // Works on a copy, so the Builder's own list stays unchanged. Removing url first drops
            // a backup equal to the main URL, and inserting at 0 puts the main URL in front; e.g.
            // url a with backups [b, a, c] yields [a, b, c].
            ArrayList<String> urlList = new ArrayList<>(this.backupUrls);
            urlList.remove(url);
            urlList.add(0, url);
            String[] urls = new String[urlList.size()];
            return urlList.toArray(urls);
        }

        public Builder addHeader(String key, String value) {
            headers.add(key, value);
            return this;
        }

        /**
         * 添加备用链接
         */
        public Builder backupUrls(String... urls) {
            // Null or empty input leaves the list as it was, even null. Empty strings and URLs
            // already in the list are skipped, so repeated calls append only new entries, in
            // order.
            if (ArrayUtils.isEmpty(urls)) {
                return this;
            }
            if (backupUrls == null) {
                backupUrls = new ArrayList<>();
            }
            for (String url : urls) {
                if (!TextUtils.isEmpty(url)) {
                    if (!backupUrls.contains(url)) {
                        backupUrls.add(url);
                    }
                }
            }
            return this;
        }

        /**
         * 返回Request对象
         * 必须初始化Url
         *
         * @return FunRequest对象
         */
        public FunRequest build() {
            // Only checks that url was set; method, body and header values are not validated here.
            FunChecker.checkNotNull(url, "FunRequest.Builder.build: url cannot be empty");
            return new FunRequest(this);
        }

        public Builder get() {
            this.method = "GET";
            // Clears any body left from an earlier post or get call on this Builder.
            this.body = null;
            return this;
        }

        public Builder get(FunRequestBody requestBody) {
            this.method = "GET";
            this.body = requestBody;
            return this;
        }

        public Builder header(String key, String value) {
            headers.set(key, value);
            return this;
        }

        public Builder headers(FunHeader headers) {
            // Replaces the whole header builder, so headers added before this call are dropped;
            // addHeader or header calls made after it extend the given set.
            this.headers = headers.newBuilder();
            return this;
        }

        public Builder post(FunRequestBody requestBody) {
            this.method = "POST";
            this.body = requestBody;
            return this;
        }

        public Builder removeHeader(String key) {
            headers.removeAll(key);
            return this;
        }

        /**
         * 设置重试次数
         *
         * @param retryCount 单位：次
         */
        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * 设置重试间隔时间
         *
         * @param retryInterval 单位：ms
         */
        public Builder retryIntervalMs(long retryInterval) {
            // Stores negative intervals as 0; e.g. -500 becomes 0 and 1500 stays 1500.
            this.retryInterval = retryInterval < 0 ? 0 : retryInterval;
            return this;
        }

        public Builder setResponseInterceptor(IFunResponseInterceptor responseInterceptor) {
            this.responseInterceptor = responseInterceptor;
            return this;
        }

        /**
         * 设置超时时间
         */
        public Builder timeout(int timeoutMillis) {
            // Stored as given, with no range check.
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public Builder toUIThread() {
            this.isBackToUIThread = true;
            return this;
        }

        public Builder url(String url) {
            // A null URL is rejected here already, not only at build().
            FunChecker.checkNotNull(url, "[FunRequest.Builder] url is null");
            this.url = url;
            return this;
        }
    }
}
