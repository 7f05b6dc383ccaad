package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.obterex.sdk.img_loader.Request;

public interface ITransformDrawable {

    Drawable transform(Request request, Bitmap bitmap);

    /** True when the last transform drew into a new bitmap, so the source one is no longer shown. */
    boolean isCreateBitmap();

    /** Part of the memory-cache key, so each transform caches apart. */
    String getKey(Request request);
}
