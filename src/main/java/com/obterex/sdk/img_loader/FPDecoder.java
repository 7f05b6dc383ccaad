/*
 * Decodes bitmaps from a file descriptor, an asset or a resource in two passes: one reading only
 * the bounds, then a full decode with a sample size from calInSampleSize and the requested config.
 * Each decoder logs the exception and returns null on failure. to9Patch builds a nine-patch chunk
 * by hand and wraps a bitmap in a NinePatchDrawable.
 */
package com.obterex.sdk.img_loader;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.FileDescriptor;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Bit Map Decoder
 *
 */
public final class FPDecoder {

    /**
     * The bounds pass fills outWidth and outHeight without allocating pixels; both passes read the
     * same descriptor.
     */
    public static Bitmap decodeFD(FileDescriptor fd, Bitmap.Config config, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fd, null, options);

            options.inSampleSize = calInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            return bitmap;
        } catch (Exception ex) {
            FunLog.w("[Decoder|decodeFD] decode failed", ex);
        }
        return null;
    }


    /**
     * The asset is read twice: if the stream supports mark it is marked over its available length
     * and reset after the bounds pass, otherwise a second stream opened on the same asset serves
     * the full decode. Both are closed in finally.
     */
    public static Bitmap decodeFromAssets(String fileName, Bitmap.Config config, int width, int height) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        InputStream is = null;
        InputStream is2 = null;
        try {
            is = FunSdk.getAppContext().getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
            if (is.markSupported()) {
                is.mark(is.available());
            } else {
                is2 = FunSdk.getAppContext().getAssets().open(fileName);
            }

            BitmapFactory.decodeStream(is, null, options);

            options.inSampleSize = calInSampleSize(options, width, height);
            options.inPreferredConfig = config;
            options.inJustDecodeBounds = false;
            if (is.markSupported()) {
                is.reset();
                bitmap = BitmapFactory.decodeStream(is, null, options);
            } else {
                bitmap = BitmapFactory.decodeStream(is2, null, options);
            }

        } catch (Exception ex) {
            FunLog.w("[Decoder|decodeFromAssets] decode stream failed", ex);
        } finally {
            FunIOUtil.close(is, is2);
        }

        return bitmap;
    }


    /**
     * Same two-pass scheme against the app's resources; resId 0 returns null at once.
     */
    public static Bitmap decodeFromRes(int resId, Bitmap.Config config, int width, int height) {
        if (resId == 0) {
            return null;
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Resources res = FunSdk.getAppContext().getResources();
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = calInSampleSize(options, width, height);
            options.inPreferredConfig = config;
            options.inJustDecodeBounds = false;

            Bitmap bitmap = BitmapFactory.decodeResource(res, resId, options);
            return bitmap;
        } catch (Exception ex) {
            FunLog.w("[Decoder|decodeFromRes] decode failed", ex);
        }
        return null;
    }


    /**
     * The buffer holds a 4-byte header, two skipped ints, four padding ints, one more int, the
     * above and left divs, then nine ints of 1: 32 + 4 per div + 36 bytes, so two above and two
     * left divs give 84. Each count takes one byte, so each array needs fewer than 256 entries. A
     * null padding is written as zeros and passed on as an empty Rect.
     */
    public static Drawable to9Patch(Resources resources, Bitmap bitmap, int[] above, int[] left, Rect padding) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(32 + above.length * 4 + left.length * 4 + 4 * 9).order(ByteOrder.nativeOrder());
        byteBuffer.put((byte) 0x01);
        byteBuffer.put((byte) above.length);
        byteBuffer.put((byte) left.length);
        byteBuffer.put((byte) 9);
        byteBuffer.putInt(0);// skipped
        byteBuffer.putInt(0);// skipped
        if (padding != null) {
            byteBuffer.putInt(padding.left);
            byteBuffer.putInt(padding.right);
            byteBuffer.putInt(padding.top);
            byteBuffer.putInt(padding.bottom);
        } else {
            byteBuffer.putInt(0);
            byteBuffer.putInt(0);
            byteBuffer.putInt(0);
            byteBuffer.putInt(0);

            padding = new Rect(0, 0, 0, 0);
        }


        byteBuffer.putInt(0);


        for (int i : above) {
            byteBuffer.putInt(i);
        }
        for (int i : left) {
            byteBuffer.putInt(i);
        }
        for (int i = 0; i < 9; i++) byteBuffer.putInt(1);
        byte[] chunk = byteBuffer.array();
        return new NinePatchDrawable(resources, bitmap, chunk, padding, null);
    }

    /**
     * Used only when both requested sizes are positive and the image exceeds either; otherwise 1.
     * Example: 4000x3000 against 1000x1000 gives min(4.0, 3.0) = 3, while 1200x800 gives min(1.2,
     * 0.8), truncated to 0, which BitmapFactory treats as 1.
     */
    private static int calInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int width = options.outWidth;
        final int height = options.outHeight;
        int inSampleSize = 1;

        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
            inSampleSize = (int) Math.min(width / (float) reqWidth, height / (float) reqHeight);
        }

        return inSampleSize;
    }
}
