/*
 * Adapts an HttpURLConnection to IFunResponseBody. The body can be consumed only once, through
 * byteStream, bytes or string, and checkParsedAndSet enforces this. The exception is a body
 * created with parseInMemory: it reads everything into bytes in the constructor and then serves
 * bytes and string from that copy. Reads go through InputStreamWrapper, which picks the normal or
 * the error stream, undoes gzip content encoding, and disconnects the connection when it is
 * closed.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.exceptions.FunIllegalCallApiException;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.IFunResponseBody;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class FunResponseBody implements IFunResponseBody {

    private final String          contentType;
    private final long            contentLength;
    private final byte[]          bytes;
    private final HttpURLConnection conn;
    private boolean               isParsed;

    private FunResponseBody(HttpURLConnection conn, boolean parseInMemory) {
        this.conn = conn;
        this.contentType = conn.getContentType();
        // Content type and length are read before any stream is opened. Next, with parseInMemory,
        // bytes() runs while the final bytes field is still null, so it takes the one allowed
        // parse and reads the whole stream; byteStream throws afterwards.
        this.contentLength = FunHttpHelper.responseContentLength(conn);
        // 是否解析至内存
        this.bytes = parseInMemory ? bytes() : null;
    }

    public static FunResponseBody create(HttpURLConnection conn, boolean parseInMemory) {
        return new FunResponseBody(conn, parseInMemory);
    }

    @Override
    public InputStream byteStream() {
        // Marks the body as consumed before opening it; closing the returned stream also
        // disconnects the connection.
        checkParsedAndSet();
        return new InputStreamWrapper(this);
    }

    @Override
    public byte[] bytes() {
        // Used for bodies parsed in memory: every call returns the same array.
        if (bytes != null) {
            return bytes;
        }

        checkParsedAndSet();
        return FunIOUtil.toByteArray(new InputStreamWrapper(this));
    }

    /**
     * The first call sets isParsed and any later call throws FunIllegalCallApiException; e.g.
     * string() then bytes() on a body not held in memory fails at bytes(). The check is not
     * synchronized.
     */
    void checkParsedAndSet() {
        if (isParsed) {
            throw new FunIllegalCallApiException("[FunResponseBody] Disallow repeated parsing");
        }
        isParsed = true;
    }

    @Override
    public void close() {
        FunLog.v("********** FunResponseBody # close # {0} **********", this);
        if (conn == null) {
            return;
        }

        try {
            // Disconnect errors are logged and swallowed, so close never throws.
            conn.disconnect();
        } catch (Throwable e) {
            FunLog.w("[FunResponseBody|close] close connection failed", e);
        }
    }

    @Override
    public long contentLength() {
        return contentLength;
    }

    @Override
    public String contentType() {
        return contentType;
    }

    @Override
    public String string() {
        // Decodes the cached bytes as UTF-8 on each call, whatever charset contentType names.
        if (bytes != null) {
            return new String(bytes, FunIOUtil.UTF8_CHARSET);
        }

        checkParsedAndSet();
        return FunIOUtil.readString(new InputStreamWrapper(this));
    }

    @Override
    public String toString() {
        return super.toString() + "{" +
                "contentType='" + contentType + '\'' +
                ", contentLength=" + contentLength +
                '}';
    }

    /**
     * 目的是为了 HttpURLConnection 在 close 后执行 disconnect
     */
    private static class InputStreamWrapper extends InputStream {

        private final FunResponseBody mBody;
        private       InputStream     mInputStream;

        private InputStreamWrapper(FunResponseBody body) {
            this.mBody = body;
            InputStream originStream;
            // getInputStream throws for error statuses such as 404 or 500; the error stream then
            // supplies the server's error body.
            try {
                originStream = body.conn.getInputStream();
            } catch (Exception e) {
                originStream = body.conn.getErrorStream();
            }

            String encoding = body.conn.getContentEncoding();
            // Lower-cases with Locale.ENGLISH so the match does not depend on the device locale.
            if (originStream != null && encoding != null &&
                    "gzip".equals(encoding.toLowerCase(Locale.ENGLISH))) {
                try {
                    mInputStream = new GZIPInputStream(originStream);
                } catch (Exception e) {
                    FunLog.w("[FunResponseBody|InputStreamWrapper] unzip stream failed");
                }
            } else {
                mInputStream = originStream;
            }

            // Null covers both a missing error stream and a failed gzip setup; the empty stream
            // makes reads return -1 instead of failing.
            if (mInputStream == null) {
                // 防止空指针
                mInputStream = new ByteArrayInputStream(new byte[0]);
            }
        }

        @Override
        public int available() throws IOException {
            return mInputStream.available();
        }

        @Override
        public void close() {
            // Closes the data stream and then the body, whose close disconnects the connection.
            FunIOUtil.close(mInputStream, mBody);
        }

        @Override
        public synchronized void mark(int limit) {
            mInputStream.mark(limit);
        }

        @Override
        public boolean markSupported() {
            return mInputStream.markSupported();
        }

        @Override
        public int read() throws IOException {
            return mInputStream.read();
        }

        @Override
        public int read(byte[] b) throws IOException {
            return mInputStream.read(b);
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return mInputStream.read(b, off, len);
        }

        @Override
        public synchronized void reset() throws IOException {
            mInputStream.reset();
        }

        @Override
        public long skip(long n) throws IOException {
            return mInputStream.skip(n);
        }
    }
}
