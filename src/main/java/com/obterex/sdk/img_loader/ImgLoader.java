package com.obterex.sdk.img_loader;

import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunIOUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Entry of the image loader: load("android_asset://dir/a.png" | "file:///path" | "http(s)://...") builds a
 * Request; downloads land in the request's disk cache (DefCacheImpl unless setDiskCache names another).
 */
public final class ImgLoader {

    private static final int TIMEOUT_MS = 10000;

    private ImgLoader() {
    }

    public static Request load(String imgPath) {
        return new Request(imgPath);
    }

    /**
     * Writes the body of a GET of url to out, which is closed; false when the answer is not 200 or the
     * transfer fails.
     */
    static boolean download(String url, OutputStream out) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                FunLog.w("[ImgLoader|download] {0} answered {1}", url, connection.getResponseCode());
                FunIOUtil.close(out);
                return false;
            }
            return FunIOUtil.copyStreamToFile(connection.getInputStream(), out);
        } catch (Exception e) {
            FunLog.w("[ImgLoader|download] {0} failed", url, e);
            FunIOUtil.close(out);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
