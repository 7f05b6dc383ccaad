/*
 * Streams a multipart/form-data request body made of text fields followed by file parts, each file
 * given as a File or a content Uri. The Builder collects fields and FileInfo entries, and build
 * fixes them in arrays together with a random UUID boundary. writeTo emits a leading CRLF, one
 * part per text field, one part per file, then the closing boundary. It adds every written byte to
 * reqContentLength, which contentLength returns. I/O errors while writing a part are logged
 * instead of thrown.
 */
package com.milavia.sdk.base.http;

import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunChecker;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 表单请求内容
 */
public final class FunMultiFormBody extends FunRequestBody {
    private final String prefix = "--";
    /**
     * A fresh UUID for each body, used in the Content-Type header and around every part, so each
     * built body has its own boundary.
     */
    private final String boundary;
    private final String endLine = "\r\n";
    private final FileInfo[] fileArray;
    private final String[] keysAndValues;
    /**
     * Running total of bytes written by writeTo. It starts at 0 and only grows as parts are
     * written.
     */
    private long reqContentLength = 0;
    private final byte[] endLineBytes;

    private FunMultiFormBody(Builder builder) {
        keysAndValues = new String[builder.keysAndValues.size()];
        builder.keysAndValues.toArray(keysAndValues);
        fileArray = new FileInfo[builder.fileList.size()];
        builder.fileList.toArray(fileArray);
        boundary = UUID.randomUUID().toString();
        endLineBytes = endLine.getBytes();
    }

    /**
     * Writes one file part: the boundary line, a Content-Disposition with the field key and the
     * file's name, a Content-Type line, a blank line, the raw file bytes in 1024-byte chunks, then
     * a CRLF. Each stage is counted only after its write succeeds.
     */
    private void fileWriteTo(final FileInfo fileInfo, OutputStream os, StringBuilder builder) {
        File file = fileInfo.file();
        builder.append(prefix).append(boundary).append(endLine);
        builder.append("Content-Disposition:form-data; name=\"").append(fileInfo.key).append("\"; filename=\"").append(file.getName()).append('\"').append(endLine);
        builder.append("Content-Type:").append(fileInfo.contentType).append(endLine).append(endLine);
        // writeTo hands the builder in already emptied, so these bytes are only this part's
        // headers.
        byte[] argBytes = builder.toString().getBytes();
        try {
            os.write(argBytes);
            reqContentLength += argBytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.fileWriteTo os write error", e);
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                os.write(buf, 0, len);
                reqContentLength += len;
            }
        } catch (Exception e) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo error:" + file, e);
        } finally {
            FunIOUtil.close(fis);
        }
        try {
            os.write(endLineBytes);
            reqContentLength += endLineBytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.fileWriteTo os write error", e);
        }
    }

    /**
     * Text part layout: for key k, value v and boundary B the part reads --B, CRLF,
     * Content-Disposition:form-data; name="k", CRLF, CRLF, v, CRLF.
     */
    private void strWriteTo(String key, String value, OutputStream os, StringBuilder builder) {
        builder.append(prefix).append(boundary).append(endLine);
        builder.append("Content-Disposition:form-data; name=\"").append(key).append('\"').append(endLine).append(endLine);
        builder.append(value).append(endLine);
        byte[] argBytes = builder.toString().getBytes();
        try {
            os.write(argBytes);
            reqContentLength += argBytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.strWriteTo os write error", e);
        }
    }

    /**
     * Same layout as fileWriteTo, but the filename is the Uri's last path segment and the bytes
     * come from a read-only descriptor opened through the app's ContentResolver.
     */
    private void uriWriteTo(final FileInfo fileInfo, OutputStream os, StringBuilder builder) {
        Uri uri = fileInfo.uri();
        builder.append(prefix).append(boundary).append(endLine);
        builder.append("Content-Disposition:form-data; name=\"").append(fileInfo.key).append("\"; filename=\"").append(uri.getLastPathSegment()).append('\"').append(endLine);
        builder.append("Content-Type:").append(fileInfo.contentType).append(endLine).append(endLine);
        byte[] argBytes = builder.toString().getBytes();
        try {
            os.write(argBytes);
            reqContentLength += argBytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo os write error", e);
        }
        ParcelFileDescriptor pfd = null;
        FileInputStream fis = null;
        try {
            pfd = FunSdk.getAppContext().getContentResolver().openFileDescriptor(uri, "r");
            fis = new FileInputStream(pfd.getFileDescriptor());
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                os.write(buf, 0, len);
                reqContentLength += len;
            }
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo error:" + uri, e);
        } finally {
            // Closes both the descriptor and the stream built on it.
            FunIOUtil.close(pfd, fis);
        }
        try {
            os.write(endLineBytes);
            reqContentLength += endLineBytes.length;
        } catch (IOException e) {
            Log.w("F+Sdk", "FunMultiFormBody.uriWriteTo os write error", e);
        }
    }

    @Override
    public long contentLength() {
        return reqContentLength;
    }

    @Override
    public String contentType() {
        return "multipart/form-data;" + "boundary=" + boundary;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A CRLF comes before the first boundary and is counted like every other byte.
        out.write(endLineBytes);
        reqContentLength += endLineBytes.length;
        StringBuilder builder = new StringBuilder(512);
        final String[] keysAndValues = this.keysAndValues;
        String key, value;
        for (int i = 0, size = keysAndValues.length; i < size; i += 2) {
            key = keysAndValues[i];
            value = keysAndValues[i + 1];
            // The builder is reused for every part and cleared first, so no earlier part's text is
            // sent again.
            builder.setLength(0);
            strWriteTo(key, value, out, builder);
        }
        for (final FileInfo fileInfo : fileArray) {
            builder.setLength(0);
            if (fileInfo.isFile()) {
                fileWriteTo(fileInfo, out, builder);
            } else if (fileInfo.obj instanceof Uri) {
                uriWriteTo(fileInfo, out, builder);
            }
        }
        builder.setLength(0);
        // The closing delimiter --B-- followed by CRLF ends the body; its bytes are counted before
        // the write.
        byte[] endBytes = builder.append(prefix).append(boundary).append(prefix).append(endLine).toString().getBytes();
        reqContentLength += endBytes.length;
        out.write(endBytes);
        out.flush();
    }

    public static final class Builder {
        private final List<String> keysAndValues = new ArrayList<>();
        private final List<FileInfo> fileList = new ArrayList<>();

        /**
         * A null value is logged and sent as an empty field.
         */
        private String fixValueNull(String key, String value) {
            if (value == null) {
                FunLog.d("[FunMultiFormBody.Builder.fixValueNull] {0} is null", key);
                value = "";
            }
            return value;
        }

        public Builder add(String key, String value) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.add] key must not empty");
            value = fixValueNull(key, value);
            keysAndValues.add(key);
            keysAndValues.add(value);
            return this;
        }

        public Builder addFile(String key, File file) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addFile] key must not empty");
            fileList.add(new FileInfo(key, file, FileContentType.WILDCARD.contentType));
            return this;
        }

        public Builder addFile(String key, File file, FileContentType contentType) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addFile] key must not empty");
            fileList.add(new FileInfo(key, file, contentType.contentType));
            return this;
        }

        public Builder addUri(String key, Uri uri) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addUri] key must not empty");
            fileList.add(new FileInfo(key, uri, FileContentType.WILDCARD.contentType));
            return this;
        }

        public Builder addUri(String key, Uri uri, FileContentType contentType) {
            FunChecker.checkNotEmpty(key, "[FunMultiFormBody.Builder.addUri] key must not empty");
            fileList.add(new FileInfo(key, uri, contentType.contentType));
            return this;
        }

        public FunMultiFormBody build() {
            return new FunMultiFormBody(this);
        }
    }

    /**
     * MIME types a caller can pick for a file part; WILDCARD is the default.
     */
    public enum FileContentType {
        WILDCARD("*/*"),
        IMAGE("image/*"),
        IMAGE_PNG("image/png"),
        IMAGE_JPG("image/jpeg"),
        OCTET_STREAM("application/octet-stream"),;

        private final String contentType;

        FileContentType(String contentType) {
            this.contentType = contentType;
        }

    }

    /**
     * Pairs a form key and content type with either a File or a Uri, held as Object. isFile and
     * the Uri check in writeTo choose how it is read.
     */
    private static class FileInfo {
        private final String key;
        private final Object obj;
        private final String contentType;

        FileInfo(String key, Object obj, String contentType) {
            this.key = key;
            this.obj = obj;
            this.contentType = contentType;
        }

        String contentType() {
            return contentType;
        }

        File file() {
            return (File) obj;
        }

        boolean isFile() {
            return obj instanceof File;
        }

        boolean isUri() {
            return obj instanceof Uri;
        }

        Uri uri() {
            return (Uri) obj;
        }
    }
}
