/*
 * Static file helpers with no shared state: a recursive delete that removes the plain files in a
 * folder tree, an asset reader that returns the text or an empty string when opening fails, and a
 * resolver that picks an external or internal app files directory for a named subfolder and
 * creates it if it is missing.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.os.Environment;

import com.milavia.sdk.base.log.FunLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作工具类.
 */
@SuppressWarnings("unused")
public final class FunFileUtil {

    /**
     * 递归删除文件夹内的文件
     *
     * @param file 文件夹
     */
    public static void deleteFolder(File file) {
        try {
            File[] allFiles = file.listFiles();
            // listFiles returns null when the path is not a directory or cannot be read; an empty
            // folder gives an empty array and the loop runs zero times.
            if (allFiles == null) {
                FunLog.i("[FileUtil|deleteFolder] {0} is empty", file);
                return;
            }
            for (File f : allFiles) {
                if (f.isDirectory()) {
                    // Each recursive call has its own catch, so a failure inside one subfolder is
                    // logged there and the loop continues with the remaining siblings.
                    deleteFolder(f);
                } else {
                    boolean isDeleted = f.delete();
                    if (!isDeleted) {
                        FunLog.w("[FileUtil|deleteFolder] failed to delete file: {0}", f);
                    }
                }
            }
        } catch (Throwable tr) {
            FunLog.w("[FileUtil|deleteFolder] delete folder failed", tr);
        }
    }

    /**
     * 从 assets 读取文件并转换为字符串
     *
     * @param context   Context
     * @param assetPath 文件路径
     * @return 文件内容
     */
    public static String getAssetsFileContent(Context context, String assetPath) {
        try {
            InputStream inputStream = context.getAssets().open(assetPath);
            return FunIOUtil.readString(inputStream);
        } catch (IOException e) {
            FunLog.w("[FileUtil|getAssetsFileContent] read file failed", e);
        }
        return "";
    }

    /**
     * 获取文件目录 (外部存储可用时使用外部文件目录, 否则使用内部文件目录)
     *
     * @param context  上下文
     * @param cacheDir 文件
     * @return 缓存目录
     */
    public static File getFilesCacheDir(Context context, String cacheDir) {
        context = context.getApplicationContext();
        File appFileCache;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            appFileCache = context.getExternalFilesDir(cacheDir);
        } else {
            File filesDir = context.getFilesDir(); // get the internal files directory
            appFileCache = new File(filesDir, cacheDir);
        }
        // getExternalFilesDir can return null, which skips folder creation and is returned as is,
        // so callers must handle null.
        if (null != appFileCache && (!appFileCache.exists() || !appFileCache.isDirectory())) {
            appFileCache.mkdirs();
        }
        return appFileCache;
    }
}
