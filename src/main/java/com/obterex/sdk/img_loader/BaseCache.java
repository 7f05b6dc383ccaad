/*
 * Keeps decoded bitmaps in a process-wide LRU memory cache sized in kilobytes and downloaded files
 * in a per-instance disk cache. Subclasses supply the directory and version that the constructor
 * passes to DiskLruCache.open. Network fetches are grouped by disk key: the first request
 * downloads through a disk editor, later ones for the same key wait in a shared list, and all of
 * them get the resulting file, or null, through Request.downloadComplete.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.obterex.sdk.img_loader.cache.DiskLruCache;
import com.obterex.sdk.img_loader.interfaces.ICache;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class BaseCache implements ICache {

    /**
     * Runs the subclass's initDiskCacheDir and getDiskCacheVersion before subclass fields are
     * initialised, so they must not rely on them. If opening fails the error is logged and
     * mDiskCache stays null.
     */
    protected BaseCache() {
        try {
            mDiskCache = DiskLruCache.open(initDiskCacheDir(), getDiskCacheVersion(), Long.MAX_VALUE);
        } catch (Exception e) {
            FunLog.e("[BaseCache] create disk cache failed", e);
        }
    }

    /**
     * Returns true only for the first request of a key with no pending list. Example: A then B for
     * key k gives [A] and true, then [A, B] and false.
     */
    private synchronized boolean checkIsNewTaskAndAddToList(Request req, String diskKey) {
        if (mCurrentNetTasks == null) {
            mCurrentNetTasks = new LinkedHashMap<>();
        }
        List<Request> queue = mCurrentNetTasks.get(diskKey);
        boolean firstDown = false;
        if (queue == null) {
            firstDown = true;
            queue = new ArrayList<>();
            queue.add(req);
            mCurrentNetTasks.put(diskKey, queue);
        } else {
            queue.add(req);
        }
        return firstDown;
    }

    /**
     * Removing the list means the next request for this key starts a fresh download.
     */
    private synchronized void dispenseDownloadResult( String diskKey, File file) {
        if (mCurrentNetTasks == null) {
            return;
        }
        List<Request> queue = mCurrentNetTasks.remove(diskKey);
        if (queue == null || queue.isEmpty()) {
            FunLog.w("[BaseCache|dispenseDownloadResult] not found task queue: {0}", diskKey);
            return;
        }
        for (Request req : queue) {
            req.downloadComplete(file);
        }
    }

    /**
     * An existing live bitmap is kept, not replaced; a recycled entry is dropped by
     * getBitmapFromMemory, so the new one is stored.
     */
    @Override
    public void addToMemoryCache(String key, Bitmap bitmap) {
        if (bitmap == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (getBitmapFromMemory(key) == null) {
            sMemoryCache.put(key, bitmap);
        }
    }

    @Override
    public void clearAllMemory() {
        sMemoryCache.evictAll();
    }

    @Override
    public Bitmap getBitmapFromDist(String key, Request req) {
        File file = mDiskCache.getFile(key);
        if (file == null) {
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            Bitmap bitmap = FPDecoder.decodeFD(is.getFD(), req.mBitmapConfig, req.mWidth, req.mHeight);
            return bitmap;
        } catch (Exception e) {
            FunLog.w("[BaseCache|loadBitmapFromDisk] decode failed: {0}", req, e);
        } finally {
            FunIOUtil.close(is);
        }
        return null;
    }

    @Override
    public Bitmap getBitmapFromMemory(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        Bitmap bitmap = sMemoryCache.get(key);
        // A recycled bitmap can't be drawn, so it is evicted and treated as a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            removeFromMemory(key);
            return null;
        }
        return bitmap;
    }

    @Override
    public File getDiskCacheDir() {
        return mDiskCache.getDirectory();
    }

    @Override
    public File getFileFromDisk(String diskKey) {
        return mDiskCache.getFile(diskKey);
    }

    @Override
    public void getFileFromNet(String diskKey, Request req) {
        // The download runs outside the lock, so other keys can register while it is in progress.
        boolean firstDown = checkIsNewTaskAndAddToList(req, diskKey);
        if (!firstDown) {
            return;
        }
        try {
            DiskLruCache.Editor outEdit = mDiskCache.edit(diskKey);
            File downloadFile = null;
            if (outEdit == null) {
                FunLog.d("[BaseCache|getFileFromNet] read disk cache failed: {0}", req.mImgPath);
            } else {
                OutputStream outputStream = outEdit.newOutputStream();
                boolean isDownSuccess = ImgLoader.download(req.mImgPath, outputStream);
                // commit keeps the written entry and abort discards it; flush runs in both cases.
                if (isDownSuccess) {
                    outEdit.commit();
                } else {
                    outEdit.abort();
                }
                mDiskCache.flush();
                downloadFile = outEdit.getOutputFile();
            }
            dispenseDownloadResult(diskKey, downloadFile);
        } catch (Exception e) {
            FunLog.w("[BaseCache|getFileFromNet] {0}", req, e);
            // Waiting requests are still released, with null, so none stays pending.
            dispenseDownloadResult(diskKey, null);
        }
    }

    @Override
    public Bitmap removeFromMemory(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return sMemoryCache.remove(key);
    }

    public abstract String getDiskCacheVersion();

    public abstract File initDiskCacheDir();

    /**
     * Static, so every BaseCache instance shares one memory cache.
     */
    private static LruCache<String, Bitmap> sMemoryCache;

    static {
        // One sixteenth of the maximum heap, in KB: a 256 MB heap gives 262144 / 16 = 16384. A
        // bitmap of 1000 rows at 4000 bytes per row counts 3906.
        int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8/2);
        sMemoryCache = new LruCache<String, Bitmap>(memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    private DiskLruCache mDiskCache;

    /**
     * Created lazily and only touched inside the two synchronized methods.
     */
    private LinkedHashMap<String, List<Request>> mCurrentNetTasks;

}
