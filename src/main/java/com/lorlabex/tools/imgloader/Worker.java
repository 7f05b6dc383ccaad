/*
 * Turns a Request into an image on its target view. startWork does one of three things: it hands
 * file-only requests to the downloader, serves a memory-cache hit at once, or queues
 * handleDiffTypeImage through ImgLoader.startLoad. handleDiffTypeImage sends GIFs bound for a
 * GifImageView down the Movie path and everything else down the bitmap path. Network sources are
 * looked up in the disk cache first and downloaded on a miss; local sources come from resource
 * ids, assets, files or content URIs. Both paths end in completion methods that may restart the
 * request, fall back to the error source, and post a runnable that updates the view only while the
 * view's tag is still this Request.
 */
package com.lorlabex.tools.imgloader;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;
import com.lorlabex.tools.imgloader.interfaces.IWorker;
import com.lorlabex.tools.imgloader.interfaces.SimpleTarget;
import com.lorlabex.tools.imgloader.widget.GifImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class Worker implements IWorker {

    @Override
    public void startWork(Request request) {
        // File requests skip decoding: the downloader gives the file straight to the request's own
        // mSimpleTarget, and no view is updated here.
        if (request.isAsFile()) {
            ImgLoader.getDownloader().download(request, request.mSimpleTarget);
        } else {
            if (request.isUseRAMCache()) {
                // This check runs on the caller's thread, so a hit skips the background queue.
                // Cached bitmaps were stored after transformation in loadSrcImageComplete, so they
                // go straight to delivery.
                Bitmap bitmap = request.cache().getFromMemoryCache(request.ramCacheKey());
                if (bitmap != null) {
                    this.loadBitmapComplete(request, bitmap);
                    return;
                }
            }
            ImgLoader.startLoad(new Runnable() {
                @Override
                public void run() {
                    handleDiffTypeImage(request);
                }
            });
        }
    }

    @Override
    public void loadBitmapComplete(Request request, Bitmap bitmap) {
        // Drawable mode builds a BitmapDrawable with the activity's resources, unless
        // mTransformDrawable is set, which replaces that step entirely. A null bitmap still posts
        // a null drawable, so the view is cleared and its tag reset.
        if (request.isAsDrawable()) {
            Drawable drawable = null;
            if (bitmap != null) {
                if (request.mTransformDrawable == null) {
                    drawable = new BitmapDrawable(KGTools.getActivity().getResources(), bitmap);
                } else {
                    drawable = request.mTransformDrawable.transform(request, bitmap);
                }
            }
            // isClearTag is true because this is the final result. Clearing the tag makes any
            // later update for this request miss the tag check.
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, drawable, request, true, request.autoMirrored));
        } else {
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, bitmap, request, true, request.autoMirrored));
        }
    }

    @Override
    public void loadSrcImageComplete(Request request, Bitmap bitmap) {
        // If mNeedRetry is set, the flag is cleared, the request restarts from startWork, and this
        // result is dropped. The flag is false on the second pass, so each setting of the flag
        // causes one restart.
        if (checkIsNeedRetry(request)) {
            return;
        }
        if (bitmap == null && request.isValidSource()) {
            if (KGLog.isLogI()) {
                KGLog.i("[sdk-log]", "[Worker|loadSrcImageComplete]==> the original image could not be loaded: ", request);
            }
        }
        // mError may be an Integer resource id or a File. Any other value is cast to String and
        // loaded as an asset, file or URI path.
        boolean isErrorImage = bitmap == null && request.mError != null;
        if (isErrorImage) {
            if (request.isFromId(request.mError)) {
                bitmap = loadLocalId(request, (Integer) request.mError);
            } else if (request.isFile(request.mError)) {
                bitmap = loadLocalFile(request, ((File) request.mError).getPath());
            } else {
                bitmap = loadLocalResource(request, (String) request.mError);
            }
        }
        // 将图片用Transformer处理自定义效果
        if (bitmap != null && request.mTransformBitmap != null) {
            // The transform also runs on the error image, not only on the source image.
            bitmap = request.mTransformBitmap.transform(request, bitmap);
        }
        // The transformed bitmap is what gets cached, so a later memory-cache hit is delivered
        // as-is without transforming again. The error image is not cached under the source's key.
        if (bitmap != null && !isErrorImage && request.isUseRAMCache()) {
            request.cache().addToMemoryCache(request.ramCacheKey(), bitmap);
        }
        // The bitmap may still be null here, for example when both source and error fail. It is
        // passed on anyway so the view is cleared.
        this.loadBitmapComplete(request, bitmap);
    }

    @Override
    public void loadSrcImageOnThread(Request request) {
        // Checked again on the worker thread because the entry can be filled after startWork
        // looked, and this public method can also be called directly.
        if (request.isUseRAMCache()) {
            Bitmap bitmap = request.cache().getFromMemoryCache(request.ramCacheKey());
            if (bitmap != null) {
                loadBitmapComplete(request, bitmap);
                return;
            }
        }
        if (request.isFromNet(request.mImgPath)) {
            // The disk cache is keyed by sourceKey rather than ramCacheKey. A disk hit still goes
            // through loadSrcImageComplete, so it is transformed and stored in memory under the
            // RAM key.
            String diskCacheKey = request.sourceKey();
            Bitmap bitmap = request.cache().loadBitmapFromDisk(request, diskCacheKey);
            if (bitmap != null) {
                loadSrcImageComplete(request, bitmap);
                return;
            }
            // The placeholder is shown only on the network path, after a disk miss, and only when
            // mImgPath is non-empty.
            if (request.mPlaceholder != null && !TextUtils.isEmpty(request.mImgPath)) {
                deliveryPlaceholderToUIThread(request, loadPlaceholder(request, request.placeholderKey()));
            }
            // A null file from the downloader counts as a failure and triggers the error fallback.
            // Otherwise the file is decoded with the request's config and size.
            ImgLoader.getDownloader().download(request, new SimpleTarget<File>() {

                @Override
                public void onReady(File file, String cacheKey) {
                    if (file == null) {
                        loadSrcImageComplete(request, null);
                    } else {
                        loadSrcImageComplete(request, loadLocalFile(request, file.getPath()));
                    }
                }
            });
        } else {
            Bitmap bitmap = null;
            // A resource id takes precedence over mImgPath for local sources.
            if (request.mImgId != null) {
                bitmap = loadLocalId(request, request.mImgId);
            } else {
                bitmap = loadLocalResource(request, request.mImgPath);
            }
            loadSrcImageComplete(request, bitmap);
        }
    }

    /**
     * Placeholder updates pass isClearTag false, so the tag survives and the final result can
     * still pass the tag check. Views other than ImageView receive the bitmap wrapped in a
     * BitmapDrawable.
     */
    private void deliveryPlaceholderToUIThread(Request request, Bitmap bitmap) {
        if (request.mTargetView == null) {
            return;
        }
        if (request.mTargetView instanceof ImageView) {
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, bitmap, request, false, request.autoMirrored));
        } else {
            BitmapDrawable bmpDrawable = new BitmapDrawable(request.mTargetView.getResources(), bitmap);
            ThreadUtil.runOnUI(new UpdateViewRunnable(request.mTargetView, bmpDrawable, request, false, request.autoMirrored));
        }
    }

    private void handleDiffTypeImage(Request request) {
        // All four conditions must hold. The ".gif" test is case-sensitive, so a path ending in
        // ".GIF" goes down the bitmap path instead.
        if (request.isAsGif() && request.mImgPath != null && request.mImgPath.endsWith(".gif") && request.mTargetView instanceof GifImageView) {
            Movie movie = ((GifImageView) request.mTargetView).getMovieIfFromSrcPath(request.mImgPath);
            // When the view already holds a Movie for this path, nothing is posted, and the view's
            // tag is left as it is.
            if (movie == null) {
                loadSrcGifOnThread(request);
            }
        } else {
            loadSrcImageOnThread(request);
        }
    }

    private boolean checkIsNeedRetry(Request request) {
        if (request.mNeedRetry) {
            request.mNeedRetry = false;
            ImgLoader.getWorker().startWork(request);
            return true;
        } else {
            return false;
        }
    }

    private void loadSrcGifOnThread(final Request request) {
        if (request.isFromNet(request.mImgPath)) {
            String diskCacheKey = request.sourceKey();
            // A File is fetched rather than a Bitmap because Movie decodes the raw stream.
            File cacheFile = request.cache().findFileFromDisk(diskCacheKey);
            if (cacheFile != null) {
                Movie movie = loadGifFromDisk(request, cacheFile);
                loadSrcGifComplete(request, movie);
                return;
            }
            ImgLoader.getDownloader().download(request, new SimpleTarget<File>() {
                @Override
                public void onReady(File file, String cacheKey) {
                    if (file == null) {
                        // A failed GIF download goes to loadSrcImageComplete, not
                        // loadSrcGifComplete. That means the error image reaches the view through
                        // UpdateViewRunnable as a normal bitmap.
                        loadSrcImageComplete(request, null);
                    } else {
                        Movie movie = loadGifFromDisk(request, file);
                        loadSrcGifComplete(request, movie);
                    }
                }
            });
        } else {
            Movie movie = loadLocalGif(request);
            loadSrcGifComplete(request, movie);
        }
    }

    /**
     * Only asset and file paths open a stream. For any other source, is stays null and is passed
     * on as is.
     */
    private Movie loadLocalGif(Request request) {
        InputStream is = null;
        if (request.isFromAssets(request.mImgPath)) {
            String assets = request.toAssetsName(request.mImgPath);
            try {
                is = KGTools.getActivity().getAssets().open(assets, AssetManager.ACCESS_RANDOM);
            } catch (IOException e) {
                KGLog.w("[sdk-log]", "[Worker|loadLocalGif]==> open assets failed: " + request.mImgPath);
            }
        } else if (request.isFromFile(request.mImgPath)) {
            String fileName = request.toFileName(request.mImgPath);
            try {
                is = new FileInputStream(fileName);
            } catch (Exception e) {
                KGLog.w("[sdk-log]", "[Worker|loadLocalGif]==> open file failed: " + request.mImgPath);
            }
        }
        return loadGifFromInputStream(request, is);
    }

    private Movie loadGifFromDisk(Request request, File file) {
        try {
            // The stream is closed in loadGifFromInputStream's finally block, not here.
            InputStream is = new FileInputStream(file);
            return loadGifFromInputStream(request, is);
        } catch (FileNotFoundException e) {
            KGLog.w("[sdk-log]", "[Worker|loadGifFromDisk]==> open file failed from disk: " + file);
            return null;
        }
    }

    /**
     * Owns the stream: it is closed in every case, whether decoding succeeds or throws.
     */
    private Movie loadGifFromInputStream(Request request, InputStream is) {
        try {
            return Movie.decodeStream(is);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Worker|loadGifFromInputStream]==> load gif failed: " + request, e);
            return null;
        } finally {
            KGTools.closeIO(is);
        }
    }

    private void loadSrcGifComplete(Request request, Movie movie) {
        if (checkIsNeedRetry(request)) {
            return;
        }
        Bitmap bitmap = null;
        // The error image is used only when there is no Movie. It follows the same type dispatch
        // as loadSrcImageComplete but is neither transformed nor cached.
        if (movie == null && request.mError != null) {
            if (request.isFromId(request.mError)) {
                bitmap = loadLocalId(request, (Integer) request.mError);
            } else if (request.isFile(request.mError)) {
                bitmap = loadLocalFile(request, ((File) request.mError).getPath());
            } else {
                bitmap = loadLocalResource(request, (String) request.mError);
            }
        }
        // The cast relies on handleDiffTypeImage having checked for a GifImageView before choosing
        // this path.
        ThreadUtil.runOnUI(new UpdateGifViewRunnable((GifImageView) request.mTargetView, movie, bitmap, request));
    }

    /**
     * Placeholders are cached under placeholderKey, separate from the source's key, and only when
     * the RAM cache is on. Any exception yields null, so the placeholder update then carries a
     * null bitmap.
     */
    private Bitmap loadPlaceholder(Request request, String key) {
        try {
            Bitmap bitmap = null;
            if (request.isUseRAMCache()) {
                bitmap = request.cache().getFromMemoryCache(key);
                if (bitmap == null) {
                    if (request.isFromId(request.mPlaceholder)) {
                        bitmap = loadLocalId(request, (Integer) request.mPlaceholder);
                    } else if (request.isFile(request.mPlaceholder)) {
                        bitmap = loadLocalFile(request, ((File) request.mPlaceholder).getPath());
                    } else {
                        bitmap = loadLocalResource(request, (String) request.mPlaceholder);
                    }
                    if (bitmap != null) {
                        request.cache().addToMemoryCache(key, bitmap);
                    }
                }
            } else {
                if (request.isFromId(request.mPlaceholder)) {
                    bitmap = loadLocalId(request, (Integer) request.mPlaceholder);
                } else if (request.isFile(request.mPlaceholder)) {
                    bitmap = loadLocalFile(request, ((File) request.mPlaceholder).getPath());
                } else {
                    bitmap = loadLocalResource(request, (String) request.mPlaceholder);
                }
            }
            return bitmap;
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Worker|loadPlaceholder]==> load placeholder failed, placeholder: " + request.mPlaceholder, e);
            return null;
        }
    }

    private Bitmap loadLocalId(Request request, Integer resId) {
        // Decodes using the request's bitmap config and target width and height.
        return ImgLoader.getDecoder().decodeFromRes(resId, request.mBitmapConfig, request.width, request.height);
    }

    /**
     * get from assets path, file path or content uri
     */
    private Bitmap loadLocalResource(Request request, String resPath) {
        Bitmap bitmap = null;
        // Branches are tried in order: asset, file, content URI. The URI branch reads
        // request.mImgUri, not resPath.
        if (request.isFromAssets(resPath)) {
            String assets = request.toAssetsName(resPath);
            bitmap = ImgLoader.getDecoder().decodeFromAssets(assets, request.mBitmapConfig, request.width, request.height);
        } else if (request.isFromFile(resPath)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(resPath);
            String fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (isHasVideo(fileType)) { // decode video
                bitmap = ImgLoader.getDecoder().decodeVideoFromUri(resPath);
            } else {
                String filePath = request.toFileName(resPath);
                bitmap = loadLocalFile(request, filePath);
            }
        } else if (request.mImgUri != null) {
            // For content URIs, the type comes from the ContentResolver rather than from an
            // extension.
            String type = KGTools.getAppContext().getContentResolver().getType(request.mImgUri);
            if (isHasVideo(type)) { // decode video
                bitmap = ImgLoader.getDecoder().decodeVideoFromUri(request.mImgUri);
            } else {
                bitmap = ImgLoader.getDecoder().decodeFromUri(request.mImgUri, request.mBitmapConfig, request.width, request.height);
            }
        }
        return bitmap;
    }

    private Bitmap loadLocalFile(Request request, String filePath) {
        // A null or empty path returns null without logging.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filePath);
            // Decodes through the file descriptor. The stream stays open until the finally block,
            // after decoding finishes.
            bitmap = ImgLoader.getDecoder().decodeFD(fis.getFD(), request.mBitmapConfig, request.width, request.height);
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Worker|loadLocalFile]==> load file failed: " + request, e);
        } finally {
            KGTools.closeIO(fis);
        }
        return bitmap;
    }

    public boolean isHasVideo(String urlType) {
        // For example, "video/mp4" gives true, while "image/png" and null give false.
        return urlType != null && urlType.startsWith("video");
    }

    /**
     * Carries either a bitmap or a drawable, depending on the constructor used. isBitmap records
     * which one and is used only in toString.
     */
    private static class UpdateViewRunnable implements Runnable {
        private final View target;
        private final Bitmap bitmap;
        private final Drawable drawable;
        private final Request tag;
        private final boolean isBitmap;
        private final boolean isClearTag;
        private boolean autoMirrored;

        private UpdateViewRunnable(View target, Bitmap bitmap, Request tag, boolean isClearTag, boolean autoMirrored) {
            this.target = target;
            this.bitmap = bitmap;
            this.drawable = null;
            this.tag = tag;
            this.isBitmap = true;
            this.isClearTag = isClearTag;
            this.autoMirrored = autoMirrored;
        }

        private UpdateViewRunnable(View target, Drawable drawable, Request tag, boolean isClearTag, boolean autoMirrored) {
            this.target = target;
            this.bitmap = null;
            this.drawable = drawable;
            this.tag = tag;
            this.isBitmap = false;
            this.isClearTag = isClearTag;
            this.autoMirrored = autoMirrored;
        }

        @Override
        public void run() {
            // The identity check drops stale results when the view's tag no longer refers to this
            // Request, for instance after the view has been bound to another request.
            if (target != null && target.getTag() == tag) {
                if (isClearTag) {
                    // clear tag
                    target.setTag(null);
                }
                try {
                    if (tag.isAsDrawable()) {
                        // set as drawable
                        if (drawable != null && autoMirrored && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            drawable.setAutoMirrored(true);
                        }
                        // In drawable mode an ImageView gets the image; any other view gets it as
                        // its background.
                        if (target instanceof ImageView) {
                            ((ImageView) target).setImageDrawable(drawable);
                        } else {
                            target.setBackground(drawable);
                        }
                    } else {
                        // set as bitmap
                        if (autoMirrored) {
                            // Bitmap mode wraps the bitmap in a BitmapDrawable only when mirroring
                            // is needed. Both bitmap branches cast the target to ImageView, and
                            // any exception in this block is caught and logged.
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(KGTools.getActivity().getResources(), bitmap);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                bitmapDrawable.setAutoMirrored(true);
                            }
                            ((ImageView) target).setImageDrawable(bitmapDrawable);
                        } else {
                            ((ImageView) target).setImageBitmap(bitmap);
                        }
                    }
                    // Warns when nothing could be shown even though the request had a valid
                    // source.
                    if (bitmap == null && drawable == null && tag.isValidSource()) {
                        KGLog.w("[sdk-log]", "[Worker|NotFoundResource]==> " + this);
                    }
                } catch (Exception e) {
                    KGLog.e("[sdk-log]", "[Worker|UpdateViewRunnable]==> failed", e);
                }
            }
        }

        @Override
        public String toString() {
            return "UpdateViewRunnable {"
                    + "bitmap=" + bitmap
                    + ", drawable=" + drawable
                    + ", tag=" + tag
                    + ", isBitmap=" + isBitmap
                    + ", isClearTag=" + isClearTag
                    + '}';
        }
    }

    /**
     * Posts a GIF result: it always clears the tag on a match and passes the Movie, the error
     * bitmap and the request's size together.
     */
    private static class UpdateGifViewRunnable implements Runnable {
        private final GifImageView target;
        private final Movie movie;
        private final Bitmap error;
        private final Request tag;

        private UpdateGifViewRunnable(GifImageView target, Movie movie, Bitmap error, Request tag) {
            this.target = target;
            this.movie = movie;
            this.error = error;
            this.tag = tag;
        }

        @Override
        public void run() {
            if (target != null && target.getTag() == tag) {
                target.setTag(null);
                // The source path is passed along with the Movie, the error bitmap and the
                // request's width and height.
                target.setGifResource(movie, tag.mImgPath, error, tag.width, tag.height);
            }
        }
    }
}
