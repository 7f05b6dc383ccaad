/*
 * Serves the image loader's cache lookups: bitmaps by key from one LruCache shared by every
 * instance, files by disk key under the subclass's getDiskCacheDir. loadBitmapFromDisk decodes a
 * cached file through ImgLoader's decoder at the request's size and config. loadFileFromNet fills
 * the disk cache by download, then hands the file, or null, to the request's download-complete
 * callback.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.lorlabex.tools.DownloadHelper;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.interfaces.ICache;

import java.io.File;
import java.io.FileInputStream;

/**
 * Bitmaps in one memory cache shared by every instance (an eighth of the heap); downloaded files
 * in the directory a subclass names, one file per disk key.
 */
public abstract class BaseCache implements ICache {

    /**
     * Budget and sizeOf are both in KB; e.g. a 256 MB heap gives 32768 KB, room for eight
     * 1024x1024 ARGB_8888 bitmaps of 4096 KB each.
     */
    private static final LruCache<String, Bitmap> MEMORY_CACHE =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    /** The folder of the downloaded files. */
    public abstract File getDiskCacheDir();

    @Override
    public Bitmap getFromMemoryCache(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Bitmap bitmap = MEMORY_CACHE.get(key);
        // A recycled bitmap can no longer be drawn, so it is evicted and reported as a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            MEMORY_CACHE.remove(key);
            return null;
        }
        return bitmap;
    }

    @Override
    public void addToMemoryCache(String key, Bitmap bitmap) {
        if (!TextUtils.isEmpty(key) && bitmap != null) {
            MEMORY_CACHE.put(key, bitmap);
        }
    }

    @Override
    public Bitmap loadBitmapFromDisk(Request req, String diskKey) {
        File file = findFileFromDisk(diskKey);
        if (file == null) {
            return null;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // The descriptor is decoded while fis is still open; the stream is closed only
            // afterwards, in finally.
            return ImgLoader.getDecoder().decodeFD(fis.getFD(), req.mBitmapConfig, req.width, req.height);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[BaseCache|loadBitmapFromDisk]==> decode failed: " + req, e);
        } finally {
            KGTools.closeIO(fis);
        }
        return null;
    }

    @Override
    public File findFileFromDisk(String diskKey) {
        File file = new File(getDiskCacheDir(), diskKey);
        // A missing file, a directory or a zero-length file all count as not cached, so an empty
        // file is never decoded.
        return file.isFile() && file.length() > 0 ? file : null;
    }

    /** A failed download asks the request for a retry and completes with a null file. */
    @Override
    public void loadFileFromNet(final Request req, String diskKey) {
        new DownloadHelper().url(req.mImgPath).output(new File(getDiskCacheDir(), diskKey))
                .doneListener((success, output) -> {
                    if (!success) {
                        // The retry is requested before the callback runs, so the callback already
                        // sees it.
                        req.setRetryIfAllow();
                    }
                    req.downloadCompleteCallback().complete(req, success ? output : null);
                }).start();
    }
}
