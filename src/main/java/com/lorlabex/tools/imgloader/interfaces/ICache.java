package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

import java.io.File;

/** Memory and disk cache of the image loader. */
public interface ICache {

    Bitmap getFromMemoryCache(String key);

    void addToMemoryCache(String key, Bitmap bitmap);

    Bitmap loadBitmapFromDisk(Request req, String diskKey);

    File findFileFromDisk(String diskKey);

    /** Downloads the request's image into the disk cache, then calls its download-complete callback. */
    void loadFileFromNet(Request req, String diskKey);
}
