/*
 * Describes a local file for the IFileInfo interface, reading it through a FileInputStream and
 * working out its media type from the path the first time it is asked.
 */
package com.milavia.sdk.base.walle;

import com.milavia.sdk.base.utils.MediaFileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileInfo implements IFileInfo {
    private final File file;
    /**
     * When set, close deletes the file, so a temporary copy can be removed once the caller is done
     * with it.
     */
    private boolean needDelete = false;
    private MediaFileUtil.MediaFileType fileType = null;
    public FileInfo(File file) {
        this.file = file;
    }
    @Override
    public void close() throws IOException {
        if(file != null && needDelete) {
            file.delete();
        }
    }
    @Override
    public int getFileType() {
        // The lookup result is cached; a null result leaves the field null, so the lookup is
        // repeated on the next call and -1 is returned.
        if(fileType == null) {
            fileType = MediaFileUtil.getFileType(file.getAbsolutePath());
        }
        return fileType != null ? fileType.getFileType() : -1;
    }
    @Override
    public String getMimeType() {
        getFileType();
        return fileType != null ? fileType.getMimeType() : "unknown";
    }
    @Override
    public String getName() {
        return file.getName();
    }
    @Override
    public String getStringPath() {
        return file.getAbsolutePath();
    }
    public boolean isNeedDelete() {
        return needDelete;
    }
    @Override
    public InputStream openInputStream() throws IOException {
        return new FileInputStream(file);
    }
    public void setNeedDelete(boolean needDelete) {
        this.needDelete = needDelete;
    }
}
