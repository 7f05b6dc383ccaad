/*
 * Describes content addressed by a Uri, with its name and media type supplied by the caller rather
 * than looked up. openInputStream prefers a stream provider set through setStream and otherwise
 * asks the app's ContentResolver.
 */
package com.milavia.sdk.base.walle;

import android.net.Uri;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.MediaFileUtil;

import java.io.IOException;
import java.io.InputStream;

public class UriFileInfo implements IFileInfo {
    private final Uri uri;
    private final String name;
    private MediaFileUtil.MediaFileType fileType;

    public UriFileInfo(Uri uri, String name, MediaFileUtil.MediaFileType fileType) {
        this.uri = uri;
        this.fileType = fileType;
        this.name = name;
    }
    @Override
    public void close() throws IOException {
        // 无需释放资源
    }
    @Override
    public int getFileType() {
        // fileType must be non-null from the constructor, because it is dereferenced here without
        // a check.
        return fileType.getFileType();
    }
    @Override
    public String getMimeType() {
        return fileType.getMimeType();
    }
    @Override
    public String getName() {
        return this.name;
    }
    @Override
    public String getStringPath() {
        return uri.toString();
    }
    public Uri getUri() {
        return uri;
    }
    @Override
    public InputStream openInputStream() throws IOException {
        if(stream != null) {
            return stream.openInputStream(this);
        }
        if(FunSdk.getAppContext() != null) {
            return FunSdk.getAppContext().getContentResolver().openInputStream(uri);
        }
        // Null is returned when neither a stream provider nor an app context is available, so
        // callers must check the result.
        return null;
    }

    private IFileInfoInputStream stream;
    public void setStream(IFileInfoInputStream stream) {
        this.stream = stream;
    }
}
