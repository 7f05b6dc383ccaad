package com.lorlabex.tools.imgloader.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.imgloader.Request;

public interface ITransformDrawable {

    /** Part of the memory-cache key, so each transform caches apart. */
    String getKey(Request request);

    Drawable transform(Request request, Bitmap bitmap);
}
