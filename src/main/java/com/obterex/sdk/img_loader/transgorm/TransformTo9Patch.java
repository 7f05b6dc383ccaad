/*
 * Turns a loaded bitmap into a stretchable nine-patch drawable. transform scales the bitmap by the
 * constructor's factor on both axes, then marks a one-pixel stretch band through the middle of
 * each axis with getDivX and getDivY, and passes the result to FPDecoder.to9Patch. isCreateBitmap
 * reports only on the most recent transform call, so read it after that call.
 */
package com.obterex.sdk.img_loader.transgorm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.milavia.sdk.base.FunSdk;
import com.obterex.sdk.img_loader.FPDecoder;
import com.obterex.sdk.img_loader.Request;
import com.obterex.sdk.img_loader.interfaces.ITransformDrawable;

public class TransformTo9Patch implements ITransformDrawable {
    private final float mScale;
    private boolean mIsCreateBitmap;

    public TransformTo9Patch(float scale) {
        mScale = scale;
    }

    /**
     * Integer division places the band at or just left of the centre: a width of 100 and a width
     * of 101 both give {50, 51}.
     */
    public int[] getDivX(int width) {
        int x = width / 2;
        return new int[]{x, x + 1};
    }

    public int[] getDivY(int height) {
        int y = height / 2;
        return new int[]{y, y + 1};
    }

    @Override
    public String getKey(Request request) {
        // The key is built only from the scale, and the request is ignored.
        return "transform2drawable&scale=" + mScale;
    }

    @Override
    public boolean isCreateBitmap() {
        return mIsCreateBitmap;
    }

    @Override
    public Drawable transform(Request request, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(mScale, mScale);
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Bitmap.createBitmap may return the source object itself, for example with a scale of 1,
        // so this records whether a separate bitmap now exists.
        mIsCreateBitmap = bitmap != newBitmap;
        int[] divX = getDivX(newBitmap.getWidth());
        int[] divY = getDivY(newBitmap.getHeight());
        return FPDecoder.to9Patch(FunSdk.getActivity().getResources(), newBitmap, divX, divY, null);
    }
}
