/*
 * The image loader's decoding contract, one method per source (resources, assets, content uris,
 * file descriptors, video uris), plus turning a bitmap into a nine-patch drawable.
 */
package com.lorlabex.tools.imgloader.interfaces;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.FileDescriptor;

/** Decodes bitmaps, sampled down toward width x height when both are positive. */
public interface IDecoder {

    Bitmap decodeFromRes(int resId, Bitmap.Config config, int width, int height);

    Bitmap decodeFromAssets(String fileName, Bitmap.Config config, int width, int height);

    Bitmap decodeFromUri(Uri uri, Bitmap.Config config, int width, int height);

    Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int width, int height);

    /**
     * The path is a uri string; Decoder parses it and decodes it as the Uri overload does.
     */
    Bitmap decodeVideoFromUri(String path);

    Bitmap decodeVideoFromUri(Uri uri);

    Drawable to9Patch(Resources resources, Bitmap bitmap, int[] divX, int[] divY, Rect padding);
}
