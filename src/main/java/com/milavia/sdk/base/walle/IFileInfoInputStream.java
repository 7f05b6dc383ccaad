package com.milavia.sdk.base.walle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens a UriFileInfo's data in place of the content resolver.
 */
public interface IFileInfoInputStream {
    InputStream openInputStream(UriFileInfo info) throws IOException;
}
