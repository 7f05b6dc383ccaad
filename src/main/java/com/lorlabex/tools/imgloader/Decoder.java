package com.lorlabex.tools.imgloader;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.interfaces.IDecoder;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes bitmaps from resources, assets, content uris, file descriptors and video frames. Each
 * source is read twice: once for its bounds, then sampled down toward the requested size.
 */
public final class Decoder implements IDecoder {

    @Override
    public Bitmap decodeFromRes(int resId, Bitmap.Config config, int width, int height) {
        if (resId == 0) {
            return null;
        }
        try {
            Resources res = KGTools.getAppContext().getResources();
            BitmapFactory.Options options = boundsOptions();
            BitmapFactory.decodeResource(res, resId, options);
            return BitmapFactory.decodeResource(res, resId, sampledOptions(options, config, width, height));
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFromRes]==> decode failed: " + resId, e);
        }
        return null;
    }

    @Override
    public Bitmap decodeFromAssets(String fileName, Bitmap.Config config, int width, int height) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        AssetManager assets = KGTools.getAppContext().getAssets();
        InputStream is = null;
        try {
            BitmapFactory.Options options = boundsOptions();
            is = assets.open(fileName, AssetManager.ACCESS_RANDOM);
            BitmapFactory.decodeStream(is, null, options);
            KGTools.closeIO(is);
            is = assets.open(fileName, AssetManager.ACCESS_RANDOM);
            return BitmapFactory.decodeStream(is, null, sampledOptions(options, config, width, height));
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFromAssets]==> decode failed: " + fileName, e);
        } finally {
            KGTools.closeIO(is);
        }
        return null;
    }

    @Override
    public Bitmap decodeFromUri(Uri uri, Bitmap.Config config, int width, int height) {
        InputStream is = null;
        try {
            BitmapFactory.Options options = boundsOptions();
            is = KGTools.getAppContext().getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(is, null, options);
            KGTools.closeIO(is);
            is = KGTools.getAppContext().getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(is, null, sampledOptions(options, config, width, height));
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFromUri]==> decode failed: " + uri, e);
        } finally {
            KGTools.closeIO(is);
        }
        return null;
    }

    @Override
    public Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int width, int height) {
        try {
            BitmapFactory.Options options = boundsOptions();
            BitmapFactory.decodeFileDescriptor(fd, null, options);
            return BitmapFactory.decodeFileDescriptor(fd, null, sampledOptions(options, config, width, height));
        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[Decoder|decodeFD]==> decode failed", e);
        }
        return null;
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
                retriever.release();
            } catch (Exception ignore) {
            }
        }
        return null;
    }

    /** A nine-patch drawable stretched between the given x and y split points. */
    @Override
    public Drawable to9Patch(Resources resources, Bitmap bitmap, int[] divX, int[] divY, Rect padding) {
        if (padding == null) {
            padding = new Rect();
        }
        // The serialized Res_png_9patch chunk: flag, counts, two skipped offsets, padding, a
        // skipped colour offset, the split points, then one "no colour" hint per region.
        ByteBuffer buffer = ByteBuffer.allocate(32 + divX.length * 4 + divY.length * 4 + 9 * 4)
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1).put((byte) divX.length).put((byte) divY.length).put((byte) 9);
        buffer.putInt(0).putInt(0);
        buffer.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        buffer.putInt(0);
        for (int x : divX) {
            buffer.putInt(x);
        }
        for (int y : divY) {
            buffer.putInt(y);
        }
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1);
        }
        return new NinePatchDrawable(resources, bitmap, buffer.array(), padding, null);
    }

    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    private static BitmapFactory.Options sampledOptions(BitmapFactory.Options options, Bitmap.Config config, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0 && (options.outWidth > width || options.outHeight > height)) {
            sample = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
        }
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        options.inJustDecodeBounds = false;
        return options;
    }
}
