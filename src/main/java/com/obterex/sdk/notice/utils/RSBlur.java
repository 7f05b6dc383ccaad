package com.obterex.sdk.notice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewTreeObserver;

public class RSBlur {

    /**
     * Draws sentBitmap into a bitmap sized to targetUI, blurs it, and sets the result as
     * targetUI's background. targetUI must already be measured, because a measured width or height
     * below scaleFactor gives a zero-sized bitmap and createBitmap throws. With downSample the
     * bitmap is 8x smaller and the radius is 2. Stretching it back over the view widens the
     * visible blur.
     */
    public static void doBlur(Context context, Bitmap sentBitmap, View targetUI, boolean downSample) {

        float scaleFactor = 1;
        float radius = 20;

        if (downSample) {
            scaleFactor = 8;
            radius = 2;
        }

// Optional. We down sample our images - scaleFactor times smaller
// With down sampling of scaleFactor=8, a 640x360 image is reduced
// to 80x45.
        Bitmap scaledBitmap = Bitmap.createBitmap(
                (int) ((float) (targetUI.getMeasuredWidth()) / scaleFactor),
                (int) ((float) (targetUI.getMeasuredHeight()) / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        // Shifts the source so the region under targetUI lands at the origin. The offset is
        // divided by the scale, so a top of 160 with factor 8 becomes a 20 px shift.
        canvas.translate(-targetUI.getLeft() / scaleFactor, -targetUI.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        // Filtering smooths the downscale instead of picking nearest pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(sentBitmap, 0, 0, paint);

        RenderScript rs = RenderScript.create(context);

        // Create the input Allocation (in) using the downsampled input
        // bitmap. This will be allocated as an array of bytes unless
        // otherwise specified (since our bitmap config is
        // Bitmap.Config.ARGB_8888, each pixel will be allocated as a
        // vector of four uint8 values, one for each RGBA channel).
        Allocation tmpIn = Allocation.createFromBitmap(rs, scaledBitmap);

        // Create an Intrinsic Blur Script using the Renderscript
        // 携带Element对象创建出blur对象
        // Element：numeric value, Type：两维数据，Allocation：分配内存对象
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, tmpIn.getElement());

        // Set the radius of the blur. ScriptIntrinisicBlur accepts
        // values between 1 and 25. It determines the number of pixels
        // to be considered when computing the convolutions for each
        // pixel in the image. Larger radius is slower to compute.
        blurScript.setRadius(radius);

        // Input the image for processing
        blurScript.setInput(tmpIn);

        // The output goes into a separate allocation of the same type as the input, then gets
        // copied into scaledBitmap.
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        blurScript.forEach(tmpOut);

        tmpOut.copyTo(scaledBitmap);

        targetUI.setBackground(new BitmapDrawable(context.getResources(), scaledBitmap));

        // A RenderScript context is created per call and destroyed once the result is copied out.
        rs.destroy();
    }

    /**
     * Waits until sourceUI is about to draw, when it has a layout. The listener removes itself
     * first, so the blur runs only once. Returning true lets the pending draw go ahead.
     */
    public static void doBlur(Context context, View sourceUI, View targetUI) {

        sourceUI.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                sourceUI.getViewTreeObserver().removeOnPreDrawListener(this);
                sourceUI.buildDrawingCache();
                Bitmap sentBitmap = sourceUI.getDrawingCache();
                RSBlur.doBlur(context, sentBitmap, targetUI, true);
                return true;
            }
        });
    }
}
