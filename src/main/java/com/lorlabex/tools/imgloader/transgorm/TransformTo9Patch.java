/*
 * Turns a decoded bitmap into a nine-patch drawable, rescaling it first unless the scale is close
 * to 1. Subclasses supply the stretch division points for whichever width and height the final
 * bitmap has, and getKey folds in only the scale factor, not those points.
 */
package com.lorlabex.tools.imgloader.transgorm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.imgloader.ImgLoader;
import com.lorlabex.tools.imgloader.Request;
import com.lorlabex.tools.imgloader.interfaces.ITransformDrawable;

public abstract class TransformTo9Patch implements ITransformDrawable {

    //缩放比例
    private final float scale;

    //横向拉伸分割点
    public abstract int[] getDivX(int scaleWidth);

    //纵向拉伸分割点
    public abstract int[] getDivY(int scaleHeight);

    public TransformTo9Patch(float scale) {
        this.scale = scale;
    }

    @Override
    public String getKey(Request request) {
        return "transform2drawable&scale=" + scale;
    }

    @Override
    public Drawable transform(Request request, Bitmap bitmap) {
        Drawable drawable = null;
        if (bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0 && !bitmap.isRecycled()) {
            try {
                // Scales within 0.05 of 1.0 skip the copy: 1.04 uses the original bitmap as is,
                // while 1.5 builds a filtered copy 1.5 times as wide and high.
                if (Math.abs(scale - 1.0f) > 0.05) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    Bitmap scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                    // Division points are asked for with the scaled size, so subclasses return
                    // positions in the copy's pixels.
                    int[] divX = getDivX(scaleBitmap.getWidth());
                    int[] divY = getDivY(scaleBitmap.getHeight());
                    drawable = ImgLoader.getDecoder().to9Patch(KGTools.getActivity().getResources(), scaleBitmap, divX, divY, null);
                    // The source is recycled only when the memory cache holds nothing under this
                    // request's key, so a cached bitmap is left alone.
                    if (!bitmap.isRecycled() && ImgLoader.getCache().getFromMemoryCache(request.ramCacheKey()) == null) {
                        bitmap.recycle();
                    }
                } else {
                    int[] divX = getDivX(bitmap.getWidth());
                    int[] divY = getDivY(bitmap.getHeight());
                    drawable = ImgLoader.getDecoder().to9Patch(KGTools.getActivity().getResources(), bitmap, divX, divY, null);
                }
            } catch (Throwable throwable) {
                // Any failure, such as running out of memory during the copy, is printed and the
                // method returns null.
                throwable.printStackTrace();
            }
        }
        return drawable;
    }
}
