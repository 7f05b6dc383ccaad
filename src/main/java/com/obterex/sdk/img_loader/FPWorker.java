/*
 * startWork tries the memory cache on the calling thread, then moves all other work to
 * ThreadUtil's background thread. File requests go through loadFile and end in onFileReady on the
 * UI thread. Bitmap requests go through loadBitmap, then complete, then deliver, which posts the
 * drawable to the UI thread. Network sources are fetched through the request's cache, and the
 * follow-up is stored on the request with setOnDownloadComplete before the download starts. The
 * view's tag ties each result to its request: a non-final delivery such as a placeholder keeps the
 * tag, and the final one clears it.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.obterex.sdk.img_loader.interfaces.IWorker;

import java.io.File;
import java.io.FileInputStream;

/**
 * Runs a Request: memory cache, then its source (resource id, android_asset://, file://, or http through the
 * disk cache) on a background thread, the error image when that fails, the transforms, and the result on the
 * UI thread, set only while the view's tag is still this request.
 */
final class FPWorker implements IWorker {

    @Override
    public void startWork(Request req) {
        // asFile requests want a File, not a Bitmap, so they skip the memory lookup. A hit is
        // delivered as final with no disk or network access.
        if (!req.isAsFile() && req.isUseMemoryCache()) {
            Bitmap bitmap = req.cache().getBitmapFromMemory(req.memoryCacheKey());
            if (bitmap != null) {
                deliver(req, bitmap, true);
                return;
            }
        }
        ThreadUtil.exec(() -> {
            if (req.isAsFile()) {
                loadFile(req);
            } else {
                loadBitmap(req);
            }
        });
    }

    private void loadFile(Request req) {
        // Network source: look in the disk cache by sourceKey first, and hand back a hit on the UI
        // thread.
        if (req.isFromNet(req.mImgPath)) {
            String diskKey = req.sourceKey();
            File file = req.cache().getFileFromDisk(diskKey);
            if (file != null) {
                ThreadUtil.runOnUI(() -> req.onFileReady(file));
                return;
            }
            // The callback is registered before getFileFromNet so that the downloaded file, or
            // null on failure, reaches onFileReady on the UI thread.
            req.setOnDownloadComplete((r, downloaded) -> ThreadUtil.runOnUI(() -> r.onFileReady(downloaded)));
            req.cache().getFileFromNet(diskKey, req);
        } else {
            File file = req.isFromFile(req.mImgPath) ? new File(req.toFileName(req.mImgPath)) : null;
            ThreadUtil.runOnUI(() -> req.onFileReady(file != null && file.isFile() ? file : null));
        }
    }

    private void loadBitmap(Request req) {
        if (!req.isFromNet(req.mImgPath)) {
            // mImgId wins over mImgPath. A source that decode cannot read gives null, which
            // complete turns into the error image.
            complete(req, decode(req, req.mImgId != null ? req.mImgId : req.mImgPath));
            return;
        }
        String diskKey = req.sourceKey();
        Bitmap bitmap = req.cache().getBitmapFromDist(diskKey, req);
        if (bitmap != null) {
            complete(req, bitmap);
            return;
        }
        // The placeholder shows only while a download is pending.
        if (req.mPlaceholder != null) {
            // The placeholder is cached under its own placeholderKey, so later requests with the
            // same placeholder skip decoding it.
            Bitmap placeholder = req.isUseMemoryCache() ? req.cache().getBitmapFromMemory(req.placeholderKey()) : null;
            if (placeholder == null) {
                placeholder = decode(req, req.mPlaceholder);
                if (req.isUseMemoryCache()) {
                    req.cache().addToMemoryCache(req.placeholderKey(), placeholder);
                }
            }
            // Delivered as non-final, so the tag stays and the downloaded image can still replace
            // it.
            deliver(req, placeholder, false);
        }
        // After the download the bitmap is read back from the disk cache. A null file gives a null
        // bitmap and therefore the error path.
        req.setOnDownloadComplete((r, file) -> complete(r, file == null ? null : r.cache().getBitmapFromDist(diskKey, r)));
        req.cache().getFileFromNet(diskKey, req);
    }

    private void complete(Request req, Bitmap bitmap) {
        // The warning is logged only for a valid source; an invalid one falls through to the error
        // image without a log.
        if (bitmap == null && req.isValidSource()) {
            FunLog.w("[FPWorker|complete] the image could not be loaded: {0}", req);
        }
        // Example: the source fails, mError is set, isErrorImage is true, the error image is
        // decoded and transformed, but it is not memory-cached, so a later request for this source
        // tries the source again.
        boolean isErrorImage = bitmap == null && req.mError != null;
        if (isErrorImage) {
            bitmap = decode(req, req.mError);
        }
        if (bitmap != null && req.mTransformBitmap != null) {
            bitmap = req.mTransformBitmap.transform(req, bitmap);
        }
        if (bitmap != null && !isErrorImage && req.isUseMemoryCache()) {
            req.cache().addToMemoryCache(req.memoryCacheKey(), bitmap);
        }
        deliver(req, bitmap, true);
    }

    /** A resource id, a File, or an android_asset:// or file:// path; null for anything else. */
    private Bitmap decode(Request req, Object source) {
        if (req.isFromId(source)) {
            return FPDecoder.decodeFromRes((Integer) source, req.mBitmapConfig, req.mWidth, req.mHeight);
        }
        String path = req.isFile(source) ? "file://" + ((File) source).getPath() : (String) source;
        if (req.isFromAssets(path)) {
            return FPDecoder.decodeFromAssets(req.toAssetsName(path), req.mBitmapConfig, req.mWidth, req.mHeight);
        }
        if (!req.isFromFile(path)) {
            return null;
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(req.toFileName(path));
            // Decodes at the request's width, height and config. Any failure is logged and yields
            // null, and the stream is closed either way.
            return FPDecoder.decodeFD(is.getFD(), req.mBitmapConfig, req.mWidth, req.mHeight);
        } catch (Exception e) {
            FunLog.w("[FPWorker|decode] cannot read {0}", path, e);
            return null;
        } finally {
            FunIOUtil.close(is);
        }
    }

    /** The final result clears the view's tag, so nothing of this request lands after it; no image leaves the view as it is. */
    private void deliver(Request req, Bitmap bitmap, boolean isFinal) {
        View target = req.mTargetView;
        if (target == null || bitmap == null) {
            return;
        }
        Drawable drawable;
        // A drawable transform runs only on the final result of an asDrawable request;
        // placeholders always become a plain BitmapDrawable.
        if (req.isAsDrawable() && isFinal && req.mTransformDrawable != null) {
            drawable = req.mTransformDrawable.transform(req, bitmap);
            // The source bitmap is recycled only when the transform drew a new one and memory
            // caching is off. A cached bitmap may be handed to later requests by startWork.
            if (req.mTransformDrawable.isCreateBitmap() && !req.isUseMemoryCache()) {
                bitmap.recycle();
            }
        } else {
            drawable = new BitmapDrawable(target.getResources(), bitmap);
        }
        if (req.mAutoMirrored && drawable != null) {
            drawable.setAutoMirrored(true);
        }
        ThreadUtil.runOnUI(() -> {
            // If the view's tag no longer points to this request, for example because the view was
            // reused for another image, this result is dropped.
            if (target.getTag() != req) {
                return;
            }
            if (isFinal) {
                target.setTag(null);
            }
            // An ImageView gets the drawable as its image; any other view gets it as its
            // background.
            if (target instanceof ImageView) {
                ((ImageView) target).setImageDrawable(drawable);
            } else {
                target.setBackground(drawable);
            }
        });
    }
}
