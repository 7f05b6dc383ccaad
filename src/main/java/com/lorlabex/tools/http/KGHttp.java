/*
 * Sends one HTTP request per call and hands the outcome to KGResponse. add moves the work to
 * ThreadUtil's executor, and addToCurrentThread builds the request, opens an HttpURLConnection
 * with its method, timeout and headers, and writes a body for anything but GET. It then records
 * code, message and the open connection on the response and calls finish, whether or not an
 * exception occurred. writeBody picks the encoding from the body's content type: a fixed-length
 * JSON or form body, or a chunked multipart body from writeMultipart. unzipInputStream gives
 * readers the body, undoing the gzip every request asks for.
 */
package com.lorlabex.tools.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.milavia.sdk.base.http.helper.FunHttpHelper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * The engine behind KGRequest: one HttpURLConnection per attempt, with the request's method,
 * timeout and headers, and a form, JSON or multipart body. The outcome goes to KGResponse, which
 * calls back and retries.
 */
public final class KGHttp {

    private static final String TAG = "[sdk-log-http]";

    /** Runs the request on a work thread. */
    public static void add(final KGRequest request) {
        ThreadUtil.executor().execute(() -> addToCurrentThread(request));
    }

    /** Runs the request on the calling thread. */
    public static void addToCurrentThread(KGRequest request) {
        // build is called first; every field read below is read after it.
        request.build();
        KGResponse response = new KGResponse();
        response.setRequest(request);
        HttpURLConnection connection = null;
        try {
            // A malformed url or an unreachable host throws here and ends in the catch, where only
            // the exception text is set as the message.
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.requestMethod);
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (request.headers != null) {
                // headers is a flat list of name, value pairs; a trailing name with no value is
                // skipped by the i + 1 bound.
                for (int i = 0; i + 1 < request.headers.size(); i += 2) {
                    connection.setRequestProperty(request.headers.get(i), request.headers.get(i + 1));
                }
            }
            // Every method but GET writes a body; a null requestBody throws on its content type
            // and the request fails in the catch.
            if (!"GET".equals(request.requestMethod)) {
                writeBody(connection, request);
            }
            // getResponseCode sends the request if it has not gone yet and waits for the status
            // within the read timeout.
            response.setCode(connection.getResponseCode());
            response.setMessage(connection.getResponseMessage());
            // The connection stays open on success so the response can read its body; only a
            // failed attempt is disconnected here.
            response.setConnection(connection);
        } catch (Exception e) {
            KGLog.w(TAG, "[KGHttp|addToCurrentThread]==> request failed: " + request.url, e);
            response.setMessage(e.toString());
            if (connection != null) {
                connection.disconnect();
            }
        }
        // finish is reached on success and failure alike, so the response always decides between
        // callback and retry.
        response.finish();
    }

    /** The body stream, unzipped when the server sent gzip; the error stream for error codes; null if neither can be read. */
    public static InputStream unzipInputStream(HttpURLConnection connection) {
        if (connection == null) {
            return null;
        }
        InputStream in;
        // getInputStream throws for error statuses such as 404 or 500, so the error stream is
        // tried instead.
        try {
            in = connection.getInputStream();
        } catch (IOException e) {
            in = connection.getErrorStream();
        }
        if (in == null) {
            return null;
        }
        try {
            // Only a gzip Content-Encoding is unwrapped; any other encoding returns the raw
            // stream.
            if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
                // The GZIPInputStream constructor reads the gzip header at once, so a body that is
                // not gzip fails here.
                return new GZIPInputStream(in);
            }
        } catch (IOException e) {
            KGLog.w(TAG, "[KGHttp|unzipInputStream]==> gzip failed", e);
            // The raw stream is closed on that failure, so the caller gets null and has nothing to
            // close.
            KGTools.closeIO(in);
            return null;
        }
        return in;
    }

    /** base and path joined by exactly one '/'. */
    public static String apiServer(String base, String path) {
        // An empty side returns the other one unchanged; with both empty, path is returned.
        if (TextUtils.isEmpty(base)) {
            return path;
        }
        if (TextUtils.isEmpty(path)) {
            return base;
        }
        boolean baseSlash = base.endsWith("/");
        boolean pathSlash = path.startsWith("/");
        // Both have a slash, so one is dropped; e.g. "a/" and "/b" give "a/b".
        if (baseSlash && pathSlash) {
            return base + path.substring(1);
        }
        // One slash keeps both as they are; none inserts one, e.g. "a" and "b" give "a/b".
        return baseSlash || pathSlash ? base + path : base + '/' + path;
    }

    /** UTF-8 percent-encoding with spaces as %20, as the base library's FunHttpHelper has it; null for null. */
    public static String encode(String value) {
        return FunHttpHelper.encode(value);
    }

    private static void writeBody(HttpURLConnection connection, KGRequest request) throws IOException {
        KGRequestBody body = request.requestBody;
        byte[] bytes = null;
        String boundary = null;
        String contentType = body.contentType;
        if (KGRequest.TYPE_FORM_AND_FILES.equals(contentType)) {
            // Multipart is streamed in parts, so it has no byte array; the random boundary goes
            // into the Content-Type so the server can split the parts.
            boundary = "----KGHttp" + UUID.randomUUID().toString().replace("-", "");
            contentType = contentType + "; boundary=" + boundary;
        } else if (KGRequest.TYPE_JSON_UTF8.equals(contentType)) {
            bytes = body.json.getBytes(StandardCharsets.UTF_8);
        } else {
            // Any other content type is sent as name=value pairs joined by '&', encoded only when
            // isUseEncode is set.
            bytes = formBody(body, request.isUseEncode).getBytes(StandardCharsets.UTF_8);
        }
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        if (bytes != null) {
            // A known length is declared up front, so the connection streams the bytes without
            // buffering them.
            connection.setFixedLengthStreamingMode(bytes.length);
        } else {
            // A chunk length of 0 lets the connection use its default chunk size.
            connection.setChunkedStreamingMode(0);
        }
        OutputStream out = connection.getOutputStream();
        try {
            if (bytes != null) {
                out.write(bytes);
            } else {
                writeMultipart(new DataOutputStream(out), body, boundary);
            }
            out.flush();
        } finally {
            // The stream is closed even when writing throws; the exception still reaches the catch
            // in addToCurrentThread.
            KGTools.closeIO(out);
        }
    }

    private static String formBody(KGRequestBody body, boolean encode) {
        StringBuilder sb = new StringBuilder();
        if (body.params != null) {
            // params is a flat name, value list; e.g. [a, 1, b, x y] gives "a=1&b=x%20y" with
            // encoding and "a=1&b=x y" without.
            for (int i = 0; i + 1 < body.params.size(); i += 2) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String name = body.params.get(i);
                String value = body.params.get(i + 1);
                sb.append(encode ? encode(name) : name).append('=').append(encode ? encode(value) : value);
            }
        }
        return sb.toString();
    }

    private static void writeMultipart(DataOutputStream out, KGRequestBody body, String boundary) throws IOException {
        if (body.params != null) {
            for (int i = 0; i + 1 < body.params.size(); i += 2) {
                // Text fields are written as their own parts, unencoded UTF-8, before any file
                // part.
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + body.params.get(i)
                        + "\"\r\n\r\n" + body.params.get(i + 1) + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        Context context = KGTools.getAppContext();
        // fileParams is a flat name, file list and is read without a null check.
        for (int i = 0; i + 1 < body.fileParams.size(); i += 2) {
            Object file = body.fileParams.get(i + 1);
            InputStream in;
            String fileName;
            // A File is read from disk under its own name; otherwise the value is taken as a
            // content Uri named by its last path segment.
            if (file instanceof File) {
                in = new FileInputStream((File) file);
                fileName = ((File) file).getName();
            } else {
                in = context.getContentResolver().openInputStream((Uri) file);
                fileName = ((Uri) file).getLastPathSegment();
            }
            try {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + body.fileParams.get(i)
                        + "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                // Contents are copied 8 KB at a time, so a large file is never held in memory
                // whole.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            } finally {
                // Each file stream is closed after its part, even if copying throws.
                KGTools.closeIO(in);
            }
        }
        // The boundary followed by "--" ends the multipart body.
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }
}
