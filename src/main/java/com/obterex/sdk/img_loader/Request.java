/*
 * Describes one image load: a source given as a path or a resource id, a target size, an output
 * form (bitmap, drawable or file), placeholder and error images, transforms and caches. Callers
 * set it up through chained setters, then call into() or submit(), which hand it to a single
 * worker shared by every request. into(View) works out the decode size first, from an explicit
 * size, the view's current size, its layout params, or a posted pass after layout, and subtracts
 * padding. Package-private fields and helpers give the rest of the package the source kind, the
 * cache and the keys.
 */
package com.obterex.sdk.img_loader;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunEncrypt;
import com.milavia.sdk.base.utils.FunStrUtil;
import com.obterex.sdk.img_loader.interfaces.ICache;
import com.obterex.sdk.img_loader.interfaces.IFileReady;
import com.obterex.sdk.img_loader.interfaces.ITransformBitmap;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;
import com.obterex.sdk.img_loader.interfaces.IWorker;
import com.obterex.sdk.img_loader.interfaces.OnDownloadComplete;

import java.io.File;

public final class Request {
    /**
     * Output type codes kept in mCallbackType; a request that never calls an as* method keeps the
     * default 0 and is delivered as a bitmap.
     */
    private static final int TYPE_BITMAP = 0;
    private static final int TYPE_DRAWABLE = 1;
    private static final int TYPE_FILE = 2;

    /**
     * Shared by all requests: cache() falls back to DEF_CACHE when no disk cache is set, and every
     * submit() passes its request to the one WORKER.
     */
    static final DefCacheImpl DEF_CACHE = new DefCacheImpl();
    static final IWorker WORKER = new FPWorker();

    /**
     * The two constructors set exactly one of mImgId and mImgPath and leave the other null.
     */
    final Integer mImgId;
    final String mImgPath;
    Object mPlaceholder;

    /**
     * Zero means no size was given; into(View) fills these in and subtracts the view's padding
     * from them.
     */
    int mWidth;
    int mHeight;
    Bitmap.Config mBitmapConfig;
    ITransformBitmap mTransformBitmap;
    ITransformDrawable mTransformDrawable;
    String mCustomKey;
    boolean mAutoMirrored;
    private int mCallbackType;
    private boolean mUseMemoryCache;

    /**
     * md5("mCustomKey&mImgPath&mImgId&mWidth*mHeight&mPlaceholder&mError&mTransformBitmap&mTransformDrawable")
     */
    private String mMemoryCacheKey;

    Object mError;
    IFileReady mFileReady;

    /**
     * When this is null, cache() returns DEF_CACHE.
     */
    ICache mDiskCache;
    private OnDownloadComplete mDownloadCompleteCallback;
    View mTargetView;

    public Request(String mImgPath) {
        this.mImgPath = mImgPath;
        this.mImgId = null;
        this.mBitmapConfig = Bitmap.Config.RGB_565;
    }

    public Request(int imgId) {
        this.mImgId = imgId;
        this.mImgPath = null;
        this.mBitmapConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Padding is removed only when both sizes are strictly larger than their padding. For example,
     * 100x80 with 20 horizontal and 10 vertical padding becomes 80x70, while a width of 20 with 20
     * padding leaves both sizes unchanged.
     */
    private void checkAndCalPaddingImpact(int paddingLefRightWidth, int paddingTopBottomHeight) {
        if (mWidth > paddingLefRightWidth && mHeight > paddingTopBottomHeight) {
            mWidth -= paddingLefRightWidth;
            mHeight -= paddingTopBottomHeight;
        }
    }

    /**
     * A drawable transform needs drawable output. transformDrawable sets that type, but a later
     * asBitmap() or asFile() overrides it and makes submit() throw here.
     */
    private void checkAsDrawable() {
        if (mTransformDrawable != null && mCallbackType != TYPE_DRAWABLE) {
            throw new IllegalArgumentException("[Request.checkAsDrawable] cannot set this type: " + mCallbackType);
        }
    }

    /**
     * autoMirrored() also selects drawable output, so this only fails if another output type was
     * chosen after it.
     */
    private void checkAutoMirrored() {
        if (mAutoMirrored && mCallbackType != TYPE_DRAWABLE) {
            throw new IllegalArgumentException("[Request.checkAutoMirrored] cannot set this type: " + mCallbackType);
        }
    }

    /**
     * Each dimension must be a positive pixel size or WRAP_CONTENT; MATCH_PARENT or a missing
     * params object fails the test.
     */
    private boolean isParamsValid(ViewGroup.LayoutParams lp) {
        return lp != null && (lp.width > 0 || lp.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                && (lp.height > 0 || lp.height == ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The posted runnable runs from the view's message queue, by which time a layout pass may have
     * set its size. The padding values are the ones captured when into() was called, not reread.
     */
    private void postCalWidthHeightAndStartLoad(int paddingLefRightWidth, int paddingTopBottomHeight) {
        if (mTargetView != null) {
            mTargetView.post(() -> {
                mWidth = mTargetView.getWidth();
                mHeight = mTargetView.getHeight();
                checkAndCalPaddingImpact(paddingLefRightWidth, paddingTopBottomHeight);
                submit();
            });
        }
    }

    /**
     * deliver the result as a bitmap
     */
    public Request asBitmap() {
        this.mCallbackType = TYPE_BITMAP;
        return this;
    }

    /**
     * deliver the result as a drawable
     */
    public Request asDrawable() {
        this.mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    /**
     * deliver the result as a file
     */
    public Request asFile() {
        this.mCallbackType = TYPE_FILE;
        return this;
    }

    /**
     * Calling asBitmap() or asFile() after this makes submit() throw from checkAutoMirrored.
     */
    public Request autoMirrored() {
        this.mAutoMirrored = true;
        this.mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    /**
     * Returns the per-request disk cache if one was set, otherwise the shared default.
     */
    ICache cache() {
        return mDiskCache == null ? DEF_CACHE : mDiskCache;
    }

    /**
     * bitmap:config, default: Bitmap.Config.RGB_565
     */
    public Request config(Bitmap.Config config) {
        this.mBitmapConfig = config;
        return this;
    }

    void downloadComplete(File file) {
        if (mDownloadCompleteCallback != null) {
            mDownloadCompleteCallback.complete(this, file);
        }
    }

    /**
     * error image
     *
     * @param error File || Integer || String
     */
    public Request error(File error) {
        this.mError = error;
        return this;
    }

    public Request error(Integer error) {
        this.mError = error;
        return this;
    }

    public Request error(String error) {
        this.mError = error;
        return this;
    }

    /**
     * loads into the target view; size falls back to the view's size or layout params, otherwise it is measured after layout
     */
    public void into(View target) {
        // A null target returns without loading or changing any state.
        if (target == null) {
            return;
        }
        this.mTargetView = target;
        // The tag is set before the size is chosen, so a deferred load is still tied to the view.
        target.setTag(this);

        int leftAndRightPaddingWidth = (target.getPaddingLeft() + target.getPaddingRight());
        int topAndBottomPaddingHeight = (target.getPaddingTop() + target.getPaddingBottom());
        // An explicit size() wins over the view's size but still loses the padding. For example,
        // size(200) with 10 padding on each side gives 180x180.
        if (mWidth > 0 && mHeight > 0) {
            checkAndCalPaddingImpact(leftAndRightPaddingWidth, topAndBottomPaddingHeight);
            submit();
        } else if (target.getWidth() > 0 && target.getHeight() > 0) {
            mWidth = target.getWidth();
            mHeight = target.getHeight();
            checkAndCalPaddingImpact(leftAndRightPaddingWidth, topAndBottomPaddingHeight);
            submit();
        } else if (isParamsValid(target.getLayoutParams())) {
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            int w = lp.width;
            int h = lp.height;
            // Only fixed pixel sizes are used here; WRAP_CONTENT in either dimension sends the
            // load to the deferred path.
            if (w > 0 && h > 0) {
                mWidth = w;
                mHeight = h;
                checkAndCalPaddingImpact(leftAndRightPaddingWidth, topAndBottomPaddingHeight);
                submit();
            } else {
                postCalWidthHeightAndStartLoad(leftAndRightPaddingWidth, topAndBottomPaddingHeight);
            }
        } else {
            postCalWidthHeightAndStartLoad(leftAndRightPaddingWidth, topAndBottomPaddingHeight);
        }
    }

    /**
     * No size is worked out on this path, so the decode size is whatever size() set, or 0.
     */
    public void into(IFileReady fileReady) {
        this.mFileReady = fileReady;
        submit();
    }

    boolean isAsDrawable() {
        return mCallbackType == TYPE_DRAWABLE;
    }

    boolean isAsFile() {
        return mCallbackType == TYPE_FILE;
    }

    /**
     * These helpers classify a source by its Java type or by its string prefix. isFromNet matches
     * any string beginning with "http", so https URLs are included.
     */
    boolean isFile(Object o) {
        return o instanceof File;
    }

    boolean isFromAssets(String path) {
        return path != null && path.startsWith("android_asset://");
    }

    boolean isFromFile(String path) {
        return path != null && path.startsWith("file://");
    }

    boolean isFromId(Object o) {
        return o instanceof Integer;
    }

    boolean isFromNet(String path) {
        return path != null && path.startsWith("http");
    }

    boolean isUseMemoryCache() {
        return mUseMemoryCache;
    }

    /**
     * The request is valid if it has a non-null path, even an empty one, or a positive resource
     * id.
     */
    boolean isValidSource() {
        return !(mImgPath == null && (mImgId == null || mImgId <= 0));
    }

    /**
     * not contains flag parameter: mUseMemoryCache
     *
     * @return md5("mCustomKey&mImgPath&mImgId&mWidth*mHeight&mPlaceholder&mError&mTransformBitmap&mTransformDrawable")
     */
    public String memoryCacheKey() {
        // The key is built once and stored, so setters called after the first call do not change
        // it. Null fields are appended as the text "null". mUseMemoryCache is left out, so the key
        // is the same whether or not memory caching is on.
        if (mMemoryCacheKey == null) {
            StringBuilder sb = new StringBuilder(512);
            sb.append(mCustomKey).append('&').append(mImgPath).append('&').append(mImgId)
                    .append('&').append(mWidth).append('*').append(mHeight)
                    .append('&').append(mPlaceholder).append('&').append(mError);
            if (mTransformBitmap != null) {
                // Each transform adds its own key only when it is present, so requests with and
                // without it get different keys.
                sb.append('&').append(mTransformBitmap.getKey(this));
            }
            if (mTransformDrawable != null) {
                sb.append('&').append(mTransformDrawable.getKey(this));
            }
            mMemoryCacheKey = FunEncrypt.md5(sb.toString());
        }
        return mMemoryCacheKey;
    }

    void onFileReady(File file) {
        if (mFileReady != null) {
            mFileReady.onReady(file, mImgPath);
        }
    }

    /**
     * placeholder
     *
     * @param placeholder File || Integer || String
     */
    public Request placeholder(File placeholder) {
        this.mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(Integer placeholder) {
        this.mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(String placeholder) {
        this.mPlaceholder = placeholder;
        return this;
    }

    /**
     * FunStrUtil.toString turns the placeholder into text (a file, an id or a string), which is
     * then hashed.
     */
    String placeholderKey() {
        return FunEncrypt.md5(FunStrUtil.toString(mPlaceholder));
    }

    public Request setCustomKey(String customKey) {
        this.mCustomKey = customKey;
        return this;
    }

    public Request setDiskCache(BaseCache diskCache) {
        this.mDiskCache = diskCache;
        return this;
    }

    Request setOnDownloadComplete(OnDownloadComplete onDownloadComplete) {
        this.mDownloadCompleteCallback = onDownloadComplete;
        return this;
    }

    /**
     * image:width&height
     */
    public Request size(int widthAndHeight) {
        this.mWidth = widthAndHeight;
        this.mHeight = widthAndHeight;
        return this;
    }

    /**
     * image:width&height
     */
    public Request size(int width, int height) {
        this.mWidth = width;
        this.mHeight = height;
        return this;
    }

    /**
     * @return md5(mCustomKey) || md5(mImgId.toString()) || md5(mImgPath)
     */
    String sourceKey() {
        // A non-empty custom key wins; otherwise the resource id is used before the path. Unlike
        // memoryCacheKey, size and transforms are left out, so the same source loaded at different
        // sizes has one source key.
        if (TextUtils.isEmpty(mCustomKey)) {
            return FunEncrypt.md5(mImgId != null ? mImgId.toString() : mImgPath);
        }
        return FunEncrypt.md5(mCustomKey);
    }

    /**
     * The output-type checks throw IllegalArgumentException before the request reaches the worker.
     */
    public void submit() {
        checkAsDrawable();
        checkAutoMirrored();
        Request.WORKER.startWork(this);
    }

    /**
     * Drops as many leading characters as the prefix has, without checking that the prefix is
     * actually there; isFromAssets is the matching test. A null or too-short string throws, which
     * is logged and returns null.
     */
    String toAssetsName(String assetsFile) {
        try {
            return assetsFile.substring("android_asset://".length());
        } catch (Exception e) {
            FunLog.w("[Request|toAssetsName]==> not found assets file: {0}", assetsFile, e);
        }
        return null;
    }

    String toFileName(String filePath) {
        try {
            return filePath.substring("file://".length());
        } catch (Exception e) {
            FunLog.w("[Request|toFileName]==> not found file: {0}", filePath, e);
        }
        return null;
    }

    @Override
    public String toString() {
        return "Request{" +
                "mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mImgId=" + mImgId +
                ", mImgPath='" + mImgPath + '\'' +
                ", mError=" + mError +
                ", mPlaceholder=" + mPlaceholder +
                ", mBitmapConfig=" + mBitmapConfig +
                ", mTransformBitmap=" + mTransformBitmap +
                ", mTransformDrawable=" + mTransformDrawable +
                ", mCustomKey='" + mCustomKey + '\'' +
                ", mAutoMirrored=" + mAutoMirrored +
                ", mCallbackType=" + mCallbackType +
                ", mUseMemoryCache=" + mUseMemoryCache +
                ", mMemoryCacheKey='" + mMemoryCacheKey + '\'' +
                '}';
    }

    /**
     * bitmap transform, Nullable
     */
    public Request transformBitmap(ITransformBitmap transformBitmap) {
        // Unlike transformDrawable, this leaves the output type unchanged.
        this.mTransformBitmap = transformBitmap;
        return this;
    }

    /**
     * drawable transform, Nullable, will force to call drawable
     */
    public Request transformDrawable(ITransformDrawable transformDrawable) {
        // Calling asBitmap() or asFile() after this makes submit() throw from checkAsDrawable.
        this.mTransformDrawable = transformDrawable;
        this.mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    /**
     * use memory cache, default: false
     */
    public Request useMemoryCache() {
        // This flag is not part of memoryCacheKey.
        this.mUseMemoryCache = true;
        return this;
    }
}
