/*
 * Turns the caller's files into upload inputs for FunUploadApi and checks each one against the
 * size limit first. upload wraps local paths as File; uploadUriList turns strings into Uris and
 * hands them to uploadUri, which builds one IFileInfo per Uri through toFileInfo. For content
 * Uris, toFileInfo reads the name and size from the ContentResolver. isTooLarge reads maxSize from
 * the FunUploadSDK singleton's Builder, so that Builder must exist before any item is checked. The
 * first rejected item reports onFail and ends the call without reaching the api.
 */
package com.obterex.sdk.upload.imp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.MediaFileUtil;
import com.milavia.sdk.base.walle.FileInfo;
import com.milavia.sdk.base.walle.IFileInfo;
import com.milavia.sdk.base.walle.UriFileInfo;
import com.obterex.sdk.upload.FunUploadListener;
import com.obterex.sdk.upload.FunUploadSDK;
import com.obterex.sdk.upload.api.FunUploadApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the caller's paths or Uris into files for FunUploadApi. A file over the Builder's maxSize
 * fails the whole call before anything is sent.
 */
public class FunUploadSDKImpl {

    /**
     * Local file paths, sent as files.
     */
    public void upload(FunUploadApi api, List<String> filePaths, FunUploadListener listener) {
        // A null list or a missing Builder hands null to the api, which then answers the listener.
        // The Builder check must come before isTooLarge, because isTooLarge dereferences the
        // Builder.
        if (filePaths == null || FunUploadSDK.getInstance().getBuilder() == null) {
            api.upload(null, listener);
            return;
        }
        List<File> files = new ArrayList<>();
        for (String path : filePaths) {
            File file = new File(path);
            // File.length() returns 0 for a path that does not exist, so a missing file passes
            // this check and goes on to the api.
            if (isTooLarge(file.getName(), file.length(), listener)) {
                return;
            }
            files.add(file);
        }
        api.upload(files, listener);
    }

    /**
     * Files already accepted before a rejected Uri are dropped as well; nothing is passed to the
     * api unless every Uri converts.
     */
    public void uploadUri(FunUploadApi api, List<Uri> uriList, FunUploadListener listener) {
        if (uriList == null || FunUploadSDK.getInstance().getBuilder() == null) {
            api.uploadByFileInfo(null, listener);
            return;
        }
        List<IFileInfo> infoList = new ArrayList<>();
        for (Uri uri : uriList) {
            IFileInfo info = toFileInfo(uri, listener);
            // A null here means toFileInfo has already called onFail, either for size or for an
            // unknown type.
            if (info == null) {
                return;
            }
            infoList.add(info);
        }
        api.uploadByFileInfo(infoList, listener);
    }

    /**
     * Each entry is a content or file Uri as text, or a plain path (what an album hands back).
     */
    public void uploadUriList(FunUploadApi api, List<String> uriStrList, FunUploadListener listener) {
        List<Uri> uriList = null;
        if (uriStrList != null) {
            uriList = new ArrayList<>();
            for (String uriStr : uriStrList) {
                Uri uri = Uri.parse(uriStr);
                uriList.add(uri.getScheme() == null ? Uri.fromFile(new File(uriStr)) : uri);
            }
        }
        uploadUri(api, uriList, listener);
    }

    private IFileInfo toFileInfo(Uri uri, FunUploadListener listener) {
        // File Uris skip the resolver query and take their name and length straight from the file
        // system.
        if ("file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            return isTooLarge(file.getName(), file.length(), listener) ? null : new FileInfo(file);
        }
        Context context = FunUploadSDK.getInstance().getContext();
        String name = uri.getLastPathSegment();
        // The size stays -1 when the query fails or gives no SIZE, so an unknown size passes the
        // limit check.
        long size = -1;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            // Column indexes follow the projection above: 0 is DISPLAY_NAME and 1 is SIZE.
            if (cursor != null && cursor.moveToFirst()) {
                if (!cursor.isNull(0)) {
                    name = cursor.getString(0);
                }
                if (!cursor.isNull(1)) {
                    size = cursor.getLong(1);
                }
            }
        } catch (Exception e) {
            // A failed query is only logged; the name then falls back to the Uri's last path
            // segment.
            FunLog.w("[FunUploadSDKImpl|toFileInfo] query failure: " + uri, e);
        }
        if (isTooLarge(name, size, listener)) {
            return null;
        }
        // The file type comes from the name alone, so a name with no recognised extension ends the
        // whole call here.
        MediaFileUtil.MediaFileType fileType = MediaFileUtil.getFileType(name);
        if (fileType == null) {
            if (listener != null) {
                listener.onFail("upload error:unknown file type " + name);
            }
            return null;
        }
        UriFileInfo info = new UriFileInfo(uri, name, fileType);
        // The lambda opens a new stream from the Uri each time the uploader invokes it; nothing is
        // opened at this point.
        info.setStream(fileInfo -> context.getContentResolver().openInputStream(fileInfo.getUri()));
        return info;
    }

    /**
     * The comparison is strict. With maxSize 10485760, a size of 10485760 passes and 10485761
     * fails with "(10485761 > 10485760)".
     */
    private boolean isTooLarge(String name, long size, FunUploadListener listener) {
        long maxSize = FunUploadSDK.getInstance().getBuilder().maxSize;
        if (size > maxSize) {
            FunLog.w("[FunUploadSDKImpl] " + name + " is " + size + " bytes, over maxSize " + maxSize);
            if (listener != null) {
                listener.onFail("upload error:file too large " + name + " (" + size + " > " + maxSize + ")");
            }
            return true;
        }
        return false;
    }
}
