package com.obterex.sdk.img_loader.interfaces;

import com.obterex.sdk.img_loader.Request;

import java.io.File;

public interface OnDownloadComplete {

    /** file is null when the download failed. */
    void complete(Request request, File file);
}
