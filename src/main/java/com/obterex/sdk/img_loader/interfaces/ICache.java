package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

import java.io.File;

/** Memory and disk cache of the image loader; disk entries are named by a request's source key. */
public interface ICache {

    void addToMemoryCache(String key, Bitmap bitmap);

    void clearAllMemory();

    Bitmap getBitmapFromDist(String key, Request req);

    Bitmap getBitmapFromMemory(String key);

    File getDiskCacheDir();

    File getFileFromDisk(String diskKey);

    /** Downloads the request's image into the disk cache, then calls its download-complete callback. */
    void getFileFromNet(String diskKey, Request req);

    Bitmap removeFromMemory(String key);
}
