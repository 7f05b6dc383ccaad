package com.obterex.sdk.img_loader.interfaces;

import android.graphics.Bitmap;

import com.obterex.sdk.img_loader.Request;

public interface ITransformBitmap {

    /** Part of the memory-cache key, so each transform caches apart. */
    String getKey(Request request);

    Bitmap transform(Request request, Bitmap bitmap);
}
