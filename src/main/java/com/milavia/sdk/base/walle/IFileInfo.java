package com.milavia.sdk.base.walle;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * A file to upload, with its media type; closing it releases what it owns.
 */
public interface IFileInfo extends Closeable {
    int getFileType();

    String getMimeType();

    String getName();

    String getStringPath();

    InputStream openInputStream() throws IOException;
}
