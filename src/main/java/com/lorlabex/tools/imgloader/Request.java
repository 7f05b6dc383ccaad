/*
 * Fluent description of one image load: a resource id, path or content Uri, plus output type,
 * size, placeholder, error image, transforms, cache and retry settings. into(SimpleTarget) submits
 * it to the worker at once. into(View) first resolves a size: an explicit size, then the laid-out
 * size, then positive layout params, and finally a measurement posted after layout. Padding is
 * removed from that size before submitting. The class also derives the memory-cache key and the
 * disk source key, and reads path prefixes for assets, files and network.
 */
package com.lorlabex.tools.imgloader;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.imgloader.interfaces.ICache;
import com.lorlabex.tools.imgloader.interfaces.ITransformBitmap;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;
import com.lorlabex.tools.imgloader.interfaces.OnDownloadComplete;
import com.lorlabex.tools.imgloader.interfaces.SimpleTarget;

import java.io.File;

public final class Request {

    /**
     * Each constructor sets exactly one of mImgId, mImgPath and mImgUri; the other two stay null.
     */
    final Integer   mImgId;

    final String    mImgPath;

    final Uri       mImgUri;

    /**
     * When non-empty, it replaces the source in sourceKey. It is also the first part of
     * ramCacheKey.
     */
    String          mCustomKey;

    /**
     * Holds whatever the File, Integer or String overload stored; mPlaceholder works the same way.
     */
    Object          mError;

    Object          mPlaceholder;

    /**
     * Null means ImgLoader's shared default cache; see cache().
     */
    ICache          mDiskCache;

    Bitmap.Config   mBitmapConfig;

    ITransformBitmap    mTransformBitmap;
    ITransformDrawable  mTransformDrawable;

    View            mTargetView;

    SimpleTarget    mSimpleTarget;

    /**
     * Zero means unknown; into(View) fills width and height from the view.
     */
    int width;

    int height;

    boolean autoMirrored;

    /**
     * Set by setRetryIfAllow; Downloader clears it just before re-downloading.
     */
    boolean mNeedRetry;

    private boolean isSkipMemoryCache;

    /**
     * Starts at 0, so a request with no as...() call counts as TYPE_BITMAP.
     */
    private int mCallbackType;

    private int mMaxRetryCount;

    /**
     * Computed once on first use and then reused, so later changes to size or placeholder do not
     * change it.
     */
    private String ramCacheKey;

    private OnDownloadComplete mDownloadCompleteCallback;

    private static final int TYPE_BITMAP    = 0;
    
    private static final int TYPE_DRAWABLE  = 1;
    
    private static final int TYPE_FILE      = 2;
    
    private static final int TYPE_GIF       = 3;

    public Request asBitmap(){
        mCallbackType = TYPE_BITMAP;
        return this;
    }

    public Request asDrawable(){
        mCallbackType = TYPE_DRAWABLE;
        return this;
    }

    public Request asFile(){
        mCallbackType = TYPE_FILE;
        return this;
    }

    public Request asGif(){
        mCallbackType = TYPE_GIF;
        return this;
    }

    ICache cache(){
        return mDiskCache != null ? mDiskCache : ImgLoader.getCache();
    }

    public Request config(Bitmap.Config config){
        this.mBitmapConfig = config;
        return this;
    }

    OnDownloadComplete downloadCompleteCallback(){
        return mDownloadCompleteCallback;
    }

    public Request error(File error){
        this.mError = error;
        return this;
    }

    public Request error(Integer error){
        this.mError = error;
        return this;
    }

    public Request error(String error){
        this.mError = error;
        return this;
    }

    public void into(View targetView) {
        if(targetView == null){
            return;
        }

        this.mTargetView = targetView;
        this.mTargetView.setTag(this);

        int paddingHor = targetView.getPaddingLeft() + targetView.getPaddingRight();
        int paddingVer = targetView.getPaddingTop() + targetView.getPaddingBottom();

        // An explicit size wins; padding is still subtracted from it.
        if(width > 0 && height > 0){
            checkAndCalPaddingImpact(paddingHor, paddingVer);
            submit();
            return;
        }else{
            if(targetView.getWidth() > 0 && targetView.getHeight() > 0){
                width   = targetView.getWidth();
                height  = targetView.getHeight();
                checkAndCalPaddingImpact(paddingHor, paddingVer);
                submit();
                return;
            }else{
                // Android's MATCH_PARENT and WRAP_CONTENT are negative, so only concrete positive
                // dimensions pass the next check.
                if(Util.isParamsValid(targetView.getLayoutParams())){
                    ViewGroup.LayoutParams params = targetView.getLayoutParams();
                    int measureWidth        = params.width;
                    int measureHeight       = params.height;

                    if(measureWidth > 0 && measureHeight > 0){
                        width                   = measureWidth;
                        height                  = measureHeight;
                        checkAndCalPaddingImpact(paddingHor, paddingVer);
                        submit();
                        return;
                    }else{
                        // If no size is known yet, the request waits until the view has been laid
                        // out.
                        postCalWidthHeightAndStartLoad(paddingHor, paddingVer);
                    }

                }else{
                    postCalWidthHeightAndStartLoad(paddingHor, paddingVer);
                }
            }
        }
    }

    /**
     * No size is computed here, so decoding uses size() values or zero.
     */
    public void into(SimpleTarget<?> target){
        mSimpleTarget = target;
        submit();
    }

    boolean isAsBitmap(){
        return TYPE_BITMAP == mCallbackType;
    }

    boolean isAsDrawable(){
        return TYPE_DRAWABLE == mCallbackType;
    }

    boolean isAsFile(){
        return TYPE_FILE == mCallbackType;
    }

    boolean isAsGif(){
        return TYPE_GIF == mCallbackType;
    }

    boolean isFile(Object obj){
        return obj instanceof File;
    }

    boolean isFromAssets(String assetsName){
        return assetsName != null && assetsName.startsWith("android_asset://");
    }

    boolean isFromFile(String fileName) {
        return fileName != null && !isFromAssets(fileName) && !fileName.startsWith("http") && !fileName.startsWith("content://");
    }

    boolean isFromId(Object obj) {
        return obj instanceof Integer;
    }
    
    boolean isFromNet(String url){
        // The "http" prefix also matches "https" URLs.
        return url != null && url.startsWith("http");
    }

    boolean isUseRAMCache(){
        return !isSkipMemoryCache;
    }

    boolean isValidSource(){
        // A Uri-only request is not a valid source here. An id is valid only when it is positive.
        return (mImgPath != null || (mImgId != null && mImgId > 0));
    }

    public Request placeholder(File placeholder){
        this.mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(Integer placeholder){
        this.mPlaceholder = placeholder;
        return this;
    }

    public Request placeholder(String placeholder){
        this.mPlaceholder = placeholder;
        return this;
    }

    String placeholderKey(){
        return KGTools.md5(StrUtil.toString(mPlaceholder));
    }

    public String ramCacheKey(){
        if(ramCacheKey == null){
            // Joins all fields with '&' and the size as "W*H"; a size of 100x50 adds "&100*50&".
            // Null fields append as "null". The joined text is then hashed with md5.
            StringBuilder sb = new StringBuilder(512);
            sb.append(mCustomKey).append('&').append(mImgPath).append('&').append(mImgId).append('&').append(mImgUri)
                    .append('&').append(width).append('*').append(height).append('&').append(mPlaceholder).append('&')
                    .append(mError);

            if(mTransformBitmap != null){
                sb.append('&');
                // Transform keys are part of the key, so the same image with different transforms
                // is cached separately.
                sb.append(mTransformBitmap.getKey(this));
            }

            if(mTransformDrawable != null){
                sb.append('&');
                sb.append(mTransformDrawable.getKey(this));
            }

            ramCacheKey = KGTools.md5(sb.toString());
        }

        return ramCacheKey;
    }

    public Request retryCount(int maxRetryCount) {
        this.mMaxRetryCount = maxRetryCount;
        return this;
    }

    public Request setAutoMirrored(boolean autoMirrored){
        this.autoMirrored = autoMirrored;
        return this;
    }

    public Request setCustomKey(String customKey){
        mCustomKey = customKey;
        return this;
    }

    public Request setDiskCache(BaseCache cache){
        this.mDiskCache = cache;
        return this;
    }

    Request setOnDownloadComplete(OnDownloadComplete complete){
        this.mDownloadCompleteCallback = complete;
        return this;
    }

    /**
     * Example with retryCount(2): the first failure leaves a count of 1 and sets the flag, the
     * second leaves 0 and sets it, and the third gets no retry.
     */
    void setRetryIfAllow(){
        if(mMaxRetryCount > 0){
            this.mMaxRetryCount--;
            mNeedRetry = true;
        }
    }

    public Request size(int value){
        this.width = value;
        this.height = value;
        return this;
    }

    public Request size(int width, int height){
        this.width = width;
        this.height = height;
        return this;
    }

    public Request skipMemoryCache(){
        this.isSkipMemoryCache = true;
        return this;
    }

    String sourceKey(){
        // TextUtils.isEmpty treats both null and "" as unset. The key then falls back to the id
        // text or the path. Size is never part of this key, so every size shares one disk entry.
        if(TextUtils.isEmpty(mCustomKey)){
            return KGTools.md5(mImgId != null ? mImgId.toString() : mImgPath);
        }

        return KGTools.md5(mCustomKey);
    }

    public void submit(){
        ImgLoader.getWorker().startWork(this);
    }

    String toAssetsName(String assetsName){
        String result = null;

        try{
            result = assetsName.substring("android_asset://".length());
        }catch (Exception e){

            KGLog.w("[sdk-log]", "[Request|toAssetsName]==> not found assets file: " + assetsName, e);
        }

        return result;
    }

    String toFileName(String fileName){
        String result = fileName;

        try{
            if(fileName.startsWith("file://")){
                result = fileName.substring("file://".length());
            }
        }catch (Exception e){

            KGLog.w("[sdk-log]", "[Request|toFileName]==> not found file: " + fileName, e);
        }

        return result;
    }

    @Override
    public String toString() {
        return "Request {" +
                "width=" + width +
                ", height=" + height +
                ", mImgId=" + mImgId +
                ", mImgPath='" + mImgPath + '\'' +
                ", mImgUri='" + mImgUri + '\'' +
                ", mCustomKey='" + mCustomKey + '\'' +
                ", mError=" + mError +
                ", mPlaceholder=" + mPlaceholder +
                ", isSkipMemoryCache=" + isSkipMemoryCache +
                ", mCallbackType=" + mCallbackType +
                ", ramCacheKey=" + ramCacheKey +
                ", mNeedRetry=" + mNeedRetry +
                '}';
    }

    public Request transformBitmap(ITransformBitmap iTransform){
        this.mTransformBitmap = iTransform;
        return this;
    }

    public Request transformDrawable(ITransformDrawable transform){
        this.mTransformDrawable = transform;
        return this;
    }

    public Request(int resId) {
        this.mImgId = resId;
        mImgPath = null;
        mImgUri = null;
    }

    public Request(Uri uri) {
        this.mImgUri = uri;
        mImgPath = null;
        mImgId = null;
    }

    public Request(String fileName) {
        this.mImgPath = fileName;
        mImgId = null;
        mImgUri = null;
    }

    private void checkAndCalPaddingImpact(int paddingHor, int paddingVer) {
        // remove targetView's padding
        if (width > paddingHor && height > paddingVer) {
            width -= paddingHor;
            height -= paddingVer;
        }
    }

    private void postCalWidthHeightAndStartLoad(final int paddingHor, final int paddingVer) {
        if(mTargetView != null){
            // View.post queues the task on the view's message queue, so it runs after pending
            // layout. It submits whatever size it then reads, which can still be zero.
            mTargetView.post(new Runnable() {
                @Override
                public void run() {
                    width   = mTargetView.getWidth();
                    height  = mTargetView.getHeight();

                    checkAndCalPaddingImpact(paddingHor, paddingVer);
                    submit();
                }
            });
        }
    }
}
