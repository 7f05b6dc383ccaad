/*
 * Implements IDecoder for the image loader, passing resources, assets, file descriptors and
 * nine-patches to FPDecoder and decoding content uris and video frames itself. For a content uri,
 * a bounds-only pass reads the image size, the stream is reopened, and sampledOptions derives
 * inSampleSize from how far the image exceeds the requested size. Failures of the uri and video
 * decodes are logged and return null.
 */
package com.lorlabex.tools.imgloader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.interfaces.IDecoder;
import com.obterex.sdk.img_loader.FPDecoder;

import java.io.FileDescriptor;
import java.io.InputStream;

/**
 * Decodes bitmaps from resources, assets, content uris, file descriptors and video frames. Resources,
 * assets, file descriptors and nine-patches go through the base library's FPDecoder; a content uri is
 * read twice: once for its bounds, then sampled down toward the requested size.
 */
public final class Decoder implements IDecoder {

    @Override
    public Bitmap decodeFromRes(int resId, Bitmap.Config config, int width, int height) {
        return FPDecoder.decodeFromRes(resId, config, width, height);
    }

    @Override
    public Bitmap decodeFromAssets(String fileName, Bitmap.Config config, int width, int height) {
        return FPDecoder.decodeFromAssets(fileName, config, width, height);
    }

    @Override
    public Bitmap decodeFromUri(Uri uri, Bitmap.Config config, int width, int height) {
        InputStream is = null;
        try {
            BitmapFactory.Options options = boundsOptions();
            is = KGTools.getAppContext().getContentResolver().openInputStream(uri);
            // With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
            // filled.
            BitmapFactory.decodeStream(is, null, options);
            // The first stream has been read to get the bounds, so it is closed and the uri opened
            // again for the real decode.
            KGTools.closeIO(is);
            is = KGTools.getAppContext().getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is, null, sampledOptions(options, config, width, height));
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFromUri]==> decode failed: " + uri, e);
        } finally {
            // Closes whichever stream is open: the second, or the first when reading the bounds
            // threw.
            KGTools.closeIO(is);
        }
        return null;
    }

    @Override
    public Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int width, int height) {
        return FPDecoder.decodeFD(fd, config, width, height);
    }

    @Override
    public Bitmap decodeVideoFromUri(String path) {
        return decodeVideoFromUri(Uri.parse(path));
    }

    /** The video's first frame. */
    @Override
    public Bitmap decodeVideoFromUri(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(KGTools.getAppContext(), uri);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeVideoFromUri]==> decode failed: " + uri, e);
        } finally {
            try {
                // release is attempted on every path, and any exception from it is swallowed so it
                // cannot replace the result.
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /** A nine-patch drawable stretched between the given x and y split points. */
    @Override
    public Drawable to9Patch(Resources resources, Bitmap bitmap, int[] divX, int[] divY, Rect padding) {
        return FPDecoder.to9Patch(resources, bitmap, divX, divY, padding);
    }

    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    private static BitmapFactory.Options sampledOptions(BitmapFactory.Options options, Bitmap.Config config, int width, int height) {
        int sample = 1;
        // Sampling happens only when both requested sizes are positive and the image is larger in
        // at least one; e.g. 4000x3000 toward 1000x1000 gives min(4, 3) = 3, which BitmapFactory
        // rounds down to 2.
        if (width > 0 && height > 0 && (options.outWidth > width || options.outHeight > height)) {
            // The smaller ratio keeps both sides at or above the request; e.g. 800x3000 toward
            // 1000x1000 gives min(0, 3) = 0, raised to 1.
            sample = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        // The options object from the bounds pass is reused, so the flag must be cleared or this
        // decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        return options;
    }
}
