/*
 * Sets an ImageView's bitmap from a drawable resource, an assets path or a URL, each sized to the
 * view's target dimensions. Every entry point first calls getImageViewSize and passes the width
 * and height to the decoder or to a Request. The resource and assets paths decode with RGB_565 and
 * set the bitmap before returning. The URL path also supplies a placeholder and lets the Request
 * deliver into the view.
 */
package com.lorlabex.tools;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.lorlabex.tools.imgloader.Decoder;
import com.lorlabex.tools.imgloader.Request;

/**
 * 图片加载工具.
 */
@Deprecated
public class ImgLoader {

    /**
     * 获取当前的imageView大小
     */
    private static int[] getImageViewSize(ImageView imageView) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int w = imageView.getWidth();
        // 未布局时取LayoutParams中的宽度，height同理
        if (w <= 0) {
            w = params.width;
        }

        int h = imageView.getHeight();
        if (h <= 0) {
            h = params.height;
        }
        // 没有大小，默认设置为手机的一半大小
        if (w <= 0 || h <= 0) {
            DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
            if (w <= 0) {
                w = metrics.widthPixels / 2;
            }
            if (h <= 0) {
                h = metrics.heightPixels / 2;
            }
        }

        if (KGLog.isLogV()) {
            KGLog.v("[sdk-log-tools]",
                    "[ImgLoader|getImageViewSize]==> ImageView size : ["
                            + w + " * " + h + "]");
        }

        return new int[]{w, h};
    }

    /**
     * 加载res资源图片
     *
     * @param imgRes         资源id
     * @param imageView      imageView
     */
    public static void load(@DrawableRes int imgRes, final ImageView imageView) {
        int[] hw = getImageViewSize(imageView);
        Bitmap bitmap = new Decoder().decodeFromRes(imgRes, Bitmap.Config.RGB_565, hw[0], hw[1]);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 加载assets文件图片
     *
     * @param imgPath        图片路径
     * @param imageView      imageView
     */
    public static void loadAsset(String imgPath, final ImageView imageView) {
        int[] hw = getImageViewSize(imageView);
        Bitmap bitmap = new Decoder().decodeFromAssets(imgPath,Bitmap.Config.RGB_565, hw[0], hw[1]);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * 加载网络图片
     *
     * @param imgUrl         图片地址
     * @param imageView      imageView
     * @param placeholderRes placeholderRes
     */
    public static void loadUrl(String imgUrl, final ImageView imageView, @DrawableRes int placeholderRes) {
        int[] hw = getImageViewSize(imageView);
        new Request(imgUrl)
                .asBitmap()
                .size(hw[0], hw[1])
                .placeholder(placeholderRes)
                .into(imageView);
    }
}
