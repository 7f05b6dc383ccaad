/*
 * Body readable as stream, bytes or string; close narrows Closeable's to throw no checked
 * IOException.
 */
package com.milavia.sdk.base.http.interfaces;

import java.io.Closeable;
import java.io.InputStream;

public interface IFunResponseBody extends Closeable {
    InputStream byteStream();

    byte[] bytes();

    @Override
    void close();

    long contentLength();

    String contentType();

    String string();
}
