package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;

import com.lorlabex.tools.imgloader.Request;

public interface ITransformBitmap {

    /** Part of the memory-cache key, so each transform caches apart. */
    String getKey(Request request);

    Bitmap transform(Request request, Bitmap bitmap);
}
