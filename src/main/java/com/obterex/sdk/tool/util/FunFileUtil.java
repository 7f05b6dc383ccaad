/*
 * File and media helpers for the picture tools: writing bytes to a private file, copying files,
 * making and emptying directories, reading assets, and publishing a photo to the DCIM album.
 * saveImageToSystemAlbum names the picture with createPictureName. Before Android Q it copies with
 * copyFile and has the media scanner index the copy; from Q on it writes through MediaStore
 * instead. Most failures come back as false, null or an empty string.
 */
package com.obterex.sdk.tool.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.milavia.sdk.base.log.FunLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FunFileUtil {

  /**
   * This is 512 KiB (524288 bytes), used both as the copy buffer and as the BufferedOutputStream
   * size.
   */
  private static final int sBufferSize = 512 * 1024;//stream read buffer size

  /**
   * 根据byte数组，生成文件
   */
  public static synchronized File bytesToImageFile(Context context, byte[] bfile)
  {
    File file = null;
    FileOutputStream fos = null;
    try {
      // Every call writes the same share/1.png under the app's files directory and replaces the
      // previous image. The method is synchronized so that two calls never write this file at
      // once. It returns null if the folder cannot be made or the write fails.
      String filePath = context.getFilesDir() + "/share/";

      File filedir = new File(filePath);
      if(!filedir.exists()) {
        if (!filedir.mkdir()) {
          return null;
        }
      }

      file = new File(filePath + "1.png");
      fos = new FileOutputStream(file);
      fos.write(bfile, 0, bfile.length);
      fos.flush();
      fos.close();
    } catch (Exception e) {
      e.printStackTrace();
      file = null;
    } finally {
      closeIO(fos);
    }
    return file;
  }

  public static void closeIO(Closeable... closeables) {
    if (null == closeables) {
      return;
    }
    try {
      for (Closeable closeable : closeables) {
        if (null != closeable) {
          closeable.close();
        }
      }
    } catch (IOException e) {
      FunLog.w("[FunFileUtil|closeIO]==> close stream failed", e);
    }
  }

  public static boolean copyFile(final File srcFile, final File destFile) {
    // The destination and its parent folders are created first, and a directory already at that
    // path makes the copy fail.
    if (!createOrExistsFile(destFile)) {
      return false;
    }
    InputStream is = null;
    OutputStream os = null;
    try {
      is = new BufferedInputStream(new FileInputStream(srcFile));
      os = new BufferedOutputStream(new FileOutputStream(destFile), sBufferSize);
      byte[] data = new byte[sBufferSize];
      for (int len; (len = is.read(data)) != -1; ) {
        os.write(data, 0, len);
      }
      os.flush();
      return true;
    } catch (Exception e) {
      return false;
    } finally {
      FunFileUtil.closeIO(is, os);
    }
  }

  /**
   * A null file, such as the parent of a bare relative name, gives false.
   */
  public static boolean createOrExistsDir(final File file) {
    // 如果存在，是目录则返回true，是文件则返回false，不存在则返回是否创建成功
    return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
  }

  public static boolean createOrExistsFile(File file) {
    if (file == null) {
      return false;
    }
    // 如果存在，是文件则返回true，是目录则返回false
    if (file.exists()) {
      return file.isFile();
    }
    // A bare file name has a null parent, so the call fails here.
    if (!createOrExistsDir(file.getParentFile())) {
      return false;
    }
    try {
      return file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  public static String createPictureName(Context activity) {
    // Names take the form <package>-<millis>.jpg, so two calls in the same millisecond give the
    // same name.
    return activity.getPackageName() + "-" + System.currentTimeMillis() + ".jpg";
  }

  public static void deleteFolder(File file) {
    try {
      // Files are deleted recursively, but no directory is removed, including the one passed in,
      // so an empty folder tree is left. A null listing, returned when the path is not a readable
      // directory, is logged and ends the call.
      File[] childFiles = file.listFiles();
      if (childFiles == null) {
        FunLog.i("[FileUtil|deleteFolder] {0} is empty", file);
        return;
      }
      for (File childFile : childFiles) {
        if (childFile.isDirectory()) {
          deleteFolder(childFile);
        } else {
          if (!childFile.delete()) {
            FunLog.w("[FileUtil|deleteFolder] failed to delete file: {0}", childFile);
          }
        }
      }
    } catch (Throwable e) {
      FunLog.w("[FileUtil|deleteFolder] delete folder failed", e);
    }
  }

  public static String getAssetsFileContent(Context context, String fileName) {
    try {
      InputStream is = context.getAssets().open(fileName);
      // readString closes the asset stream and decodes it as UTF-8.
      return FPIOUtil.readString(is);
    } catch (IOException e) {
      FunLog.w("[FileUtil|getAssetsFileContent] read file failed", e);
      return "";
    }
  }

  public static File getFilesCacheDir(Context context, String type) {
    File filesCacheDir;
    // With external storage mounted, the app's external files directory is used, which can be
    // null; otherwise a subfolder of the internal files directory is used. The folder is created
    // if it is missing.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      filesCacheDir = context.getExternalFilesDir(type);
    } else {
      File filesDir = context.getFilesDir();
      filesCacheDir = new File(filesDir, type);
    }
    if (filesCacheDir != null && (!filesCacheDir.exists() || !filesCacheDir.isDirectory())) {
      filesCacheDir.mkdirs();
    }

    return filesCacheDir;
  }

  public static boolean saveImageToSystemAlbum(final Activity activity, File currentPhotoFile) {
    String fileName = createPictureName(activity);
    // Before Q the copy goes straight into the public DCIM folder and is then scanned so the
    // gallery sees it. The scan callbacks do nothing, and the result does not wait for them.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      File dirs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
      File file = new File(dirs, fileName);
      boolean result = FunFileUtil.copyFile(currentPhotoFile, file);
      if (result) {
        FunFileUtil.scanFileToSystemDcim(activity, file, new MediaScannerConnection.MediaScannerConnectionClient() {
          @Override
          public void onMediaScannerConnected() {
          }

          @Override
          public void onScanCompleted(String path, Uri uri) {
          }
        });
      }
      return result;
    } else {
      // 插入图片信息
      ContentValues values = new ContentValues();
      values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
      String relativePath = Environment.DIRECTORY_DCIM;
      Uri external = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
          ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
          : MediaStore.Images.Media.INTERNAL_CONTENT_URI;

      values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
      // IS_PENDING 1 hides the new entry from other apps until all its data has been written.
      values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

      Uri insertUri = activity.getContentResolver().insert(external, values);
      if (insertUri == null) {
        return false;
      }
      FileInputStream inputStream = null;
      OutputStream os = null;
      try {
        inputStream = new FileInputStream(currentPhotoFile);
        os = activity.getContentResolver().openOutputStream(insertUri);
        byte[] data = new byte[sBufferSize];

        for (int len; (len = inputStream.read(data)) != -1; ) {
          os.write(data, 0, len);
        }

        os.flush();
        // 表示相应的file已成功写入，其它应用可见了
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        activity.getContentResolver().update(insertUri, values, null, null);
        return true;
      } catch (Exception e) {
        // A failed write deletes the half-made entry and falls through to return false.
        activity.getContentResolver().delete(insertUri, null, null);
      } finally {
        FunFileUtil.closeIO(inputStream, os);
      }
      return false;
    }
  }

  /**
   * 通知媒体服务扫描该图片文件
   */
  public static void scanFileToSystemDcim(Context context, File file, MediaScannerConnection.MediaScannerConnectionClient client) {
    // Only this one file is scanned, declared as JPEG, which matches the .jpg names from
    // createPictureName.
    MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, client);
  }
}
