/*
 * Models a request body as something that reports a content type and a length and writes itself to
 * an OutputStream. Static factories cover the common shapes: multipart uploads from File objects
 * or IFileInfo entries, gzip-compressed text or bytes, and plain JSON or text. Each factory checks
 * its argument for null and returns an anonymous subclass that keeps that argument. The multipart
 * and gzip bodies report a length of 0, while the JSON and text bodies report the UTF-8 byte count
 * and cache those bytes for writeTo.
 */
package com.milavia.sdk.base.http;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.MediaFileUtil;
import com.milavia.sdk.base.walle.IFileInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

public abstract class FunRequestBody implements Closeable {

    /**
     * FunLog pattern with slot {0} for a tag and {1} for the logged content; the JSON and text
     * bodies use it.
     */
    protected static final String LOG_FORMAT = "{0}: ***************\n----->\n {1} \n<-----";

    /**
     * 上传文件
     *
     * @param files 文件列表
     * @return RequestBody
     */
    public static FunRequestBody createFileBody(final List<File> files) {
        // Created once per body, so the boundary in contentType matches the delimiters that
        // writeTo writes; a random UUID is unlikely to occur inside file content.
        final String boundary = UUID.randomUUID().toString();
        FunChecker.checkNotNull(files, "[FunRequestBody|createFileBody] filePath is null");
        return new FunRequestBody() {

            @Override
            public long contentLength() {
                // Reports 0 instead of the total multipart size, which is not computed before
                // writing.
                return 0;
            }

            @Override
            public String contentType() {
                return "multipart/form-data;charset=UTF-8;boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                // Every part uses this same field name, so all files are sent under one
                // array-style field.
                String paramKey = "infoList[]";
                // getBytes() without a charset uses the platform default, which on Android is
                // UTF-8; the part headers below are encoded the same way.
                final byte[] splitTag = "\r\n".getBytes();
                final StringBuilder builder = new StringBuilder(1024);

                final int size = files.size();
                for (int i = 0; i < size; i++) {
                    final File file = files.get(i);

                    // One builder is reused for every part; resetting its length clears the
                    // previous part's header text.
                    builder.setLength(0);
                    builder.append("--").append(boundary).append("\r\n");
                    builder.append("Content-Disposition: form-data; name=\"")
                            .append(paramKey).append("\"; filename=\"")
                            .append(file.getName())
                            .append('"').append("\r\n");
                    builder.append("Content-Type: ");
                    // For images and videos the MIME type is taken from the file path; any other
                    // file is sent as application/octet-stream.
                    if (MediaFileUtil.isImageFileType(file.getPath())
                            || MediaFileUtil.isVideoFileType(file.getPath())) {
                        builder.append(MediaFileUtil.getFileMineType(file.getPath()))
                                .append("; charset=");
                    } else {
                        // 非图片、视频以二进制流上传
                        builder.append("application/octet-stream; charset=");
                    }
                    builder.append("UTF-8").append("\r\n");
                    // The empty line ends the part headers; the raw file bytes follow directly.
                    builder.append("\r\n");

                    FunLog.d("FunRequestBody.createFileBody: {0}", builder);
                    FunLog.d("FunRequestBody.createFileBody.file: {0}", file);
                    // 写入请求头
                    os.write(builder.toString().getBytes());

                    // 写入文件内容
                    final FileInputStream fis = new FileInputStream(file);
                    // The part header is already written when the file is opened, so a missing
                    // file makes writeTo throw with a partial body in os. The file is copied in
                    // 1024-byte chunks, so it is never held in memory whole.
                    try {
                        final byte[] buffer = new byte[1024];
                        int len;
                        while ((len = fis.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }

                        // CRLF ends this part's data, before the next "--boundary" line or the
                        // closing one.
                        os.write(splitTag);
                    } finally {
                        // Closes the file even when a read or write fails.
                        FunIOUtil.close(fis);
                    }
                }

                // 写入分隔符
                os.write(("--" + boundary + "--\r\n").getBytes());
                // writeTo flushes os but leaves it open for the caller.
                os.flush();
            }
        };
    }

    /**
     * 创建上传文件
     * @param infoList 文件列表
     */
    public static FunRequestBody createFileInfoBody(final List<IFileInfo> infoList) {
        // Passes paramKeyType 0, so every part is named infoList[].
        return createFileInfoBody(infoList, 0);
    }

    /**
     * 创建上传文件
     * @param infoList 文件列表
     * @param paramKeyType 1-files，其他-infoList
     */
    public static FunRequestBody createFileInfoBody(
            final List<IFileInfo> infoList, int paramKeyType) {

        final int type = paramKeyType;
        final String boundary = UUID.randomUUID().toString();
        FunChecker.checkNotNull(infoList, "[FunRequestBody|createFileInfoBody] infoList is null");
        return new FunRequestBody() {

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public String contentType() {
                return "multipart/form-data;charset=UTF-8;boundary=" + boundary;
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                String paramKey;
                final byte[] splitTag = "\r\n".getBytes();
                final StringBuilder builder = new StringBuilder(1024);

                for (IFileInfo fileInfo : infoList) {
                    // Type 1 names each part files[], and any other value names it infoList[]; the
                    // choice is the same for all parts.
                    paramKey = type == 1 ? "files[]" : "infoList[]";
                    builder.setLength(0);
                    builder.append("--").append(boundary).append("\r\n");
                    builder.append("Content-Disposition: form-data; name=\"")
                            .append(paramKey).append("\"; filename=\"")
                            .append(fileInfo.getName())
                            .append('"').append("\r\n");
                    builder.append("Content-Type: ");
                    // Classifies each entry by getFileType rather than by a path, and takes the
                    // MIME type from the entry itself.
                    if (MediaFileUtil.isImageFileType(fileInfo.getFileType())
                            || MediaFileUtil.isVideoFileType(fileInfo.getFileType())) {
                        builder.append(fileInfo.getMimeType())
                                .append("; charset=");
                    } else {
                        // 非图片、视频以二进制流上传
                        builder.append("application/octet-stream; charset=");
                    }
                    builder.append("UTF-8").append("\r\n");
                    builder.append("\r\n");

                    FunLog.d("FunRequestBody.createFileInfoBody: {0}", builder);
                    FunLog.d("FunRequestBody.createFileInfoBody.file: {0}", fileInfo);
                    // 写入请求头
                    os.write(builder.toString().getBytes());

                    // 写入文件内容
                    final InputStream fis = fileInfo.openInputStream();
                    // Copies the entry's own InputStream in 1024-byte chunks, then ends the part
                    // with CRLF.
                    try {
                        final byte[] buffer = new byte[1024];
                        int len;
                        while ((len = fis.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                        }

                        os.write(splitTag);
                    } finally {
                        // Closes both the stream and the IFileInfo entry after each part, so once
                        // writeTo returns every entry has been closed.
                        FunIOUtil.close(fis, fileInfo);
                    }
                }

                // 写入分隔符
                os.write(("--" + boundary + "--\r\n").getBytes());
                os.flush();
            }
        };
    }

    /**
     * 上传gzip数据
     *
     * @param input 文本内容
     * @return RequestBody
     */
    public static FunRequestBody createGzipBody(final String input) {
        FunChecker.checkNotNull(input, "[FunRequestBody|createGzipBody] input is null");
        return new FunRequestBody() {

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                // Wraps the caller's stream directly, so compressed bytes go straight into os.
                GZIPOutputStream gzip = new GZIPOutputStream(os);
                gzip.write(input.getBytes(FunIOUtil.UTF8_CHARSET));
                gzip.flush();
                // Closing the GZIPOutputStream writes the gzip trailer, which flush alone does
                // not, and also closes os, so nothing more can be written to it.
                FunIOUtil.close(gzip);
            }
        };
    }

    /**
     * 上传gzip数据
     *
     * @param bytes 原始数据
     * @return RequestBody
     */
    public static FunRequestBody createGzipBody(final byte[] bytes) {
        FunChecker.checkNotNull(bytes, "[FunRequestBody|createGzipBody] bytes is null");
        return new FunRequestBody() {

            @Override
            public long contentLength() {
                return 0;
            }

            @Override
            public String contentType() {
                return "text/plain; charset=UTF-8";
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                GZIPOutputStream gzip = new GZIPOutputStream(os);
                // Same steps as the String version, but the given bytes are compressed without any
                // charset conversion.
                gzip.write(bytes);
                gzip.flush();
                // As above, this close finishes the gzip data and closes os as well.
                FunIOUtil.close(gzip);
            }
        };
    }

    /**
     * 上传json数据
     *
     * @param json json字符串
     * @return RequestBody
     */
    public static FunRequestBody createJsonBody(final String json) {
        FunChecker.checkNotNull(json, "[FunRequestBody|createJsonBody] json is null");
        return new FunRequestBody() {

            // Lazy UTF-8 copy of json that contentLength and writeTo share, so the string is
            // encoded only once, whichever of them runs first.
            private byte[] bytes;

            @Override
            public long contentLength() {
                if (bytes == null) {
                    bytes = json.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                // Counts bytes, not characters: {"a":"中"} is 9 characters but 11 bytes, since the
                // Chinese character takes 3 bytes in UTF-8.
                return bytes.length;
            }

            @Override
            public String contentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public String toString() {
                return "JsonBody{" +
                        "json=" + json +
                        ", contentType=" + contentType() +
                        '}';
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                // Logs the full JSON at debug level on every write.
                FunLog.d(LOG_FORMAT, "[FunRequestBody] Json", json);
                if (bytes == null) {
                    bytes = json.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                os.write(bytes);
                os.flush();
            }
        };
    }

    /**
     * 上传文本数据
     *
     * @param text 文本内容
     * @return RequestBody
     */
    public static FunRequestBody createTextBody(final String text) {
        FunChecker.checkNotNull(text, "[FunRequestBody|createTextBody] text is null");
        return new FunRequestBody() {

            // Cached UTF-8 bytes of text, filled by whichever of contentLength or writeTo runs
            // first.
            private byte[] bytes;

            @Override
            public long contentLength() {
                if (bytes == null) {
                    bytes = text.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                return bytes.length;
            }

            @Override
            public String contentType() {
                return "text/plain; charset=utf-8";
            }

            @Override
            public String toString() {
                return "TextBody{" +
                        "text=" + text +
                        ", contentType=" + contentType() +
                        '}';
            }

            @Override
            public void writeTo(OutputStream os) throws IOException {
                FunLog.d(LOG_FORMAT, "[FunRequestBody] text", text);
                if (bytes == null) {
                    bytes = text.getBytes(FunIOUtil.UTF8_CHARSET);
                }
                os.write(bytes);
                os.flush();
            }
        };
    }

    /**
     * None of the bodies here hold resources; the file-based ones close their streams inside
     * writeTo instead.
     */
    @Override
    public void close() {
        // do nothing
    }

    /**
     * @return body数据长度
     */
    public abstract long contentLength();

    /**
     * @return body数据类型
     */
    public abstract String contentType();

    /**
     * 将数据写入{@link OutputStream}
     *
     * @param stream 输出流
     * @throws IOException
     */
    public abstract void writeTo(OutputStream stream) throws IOException;
}
