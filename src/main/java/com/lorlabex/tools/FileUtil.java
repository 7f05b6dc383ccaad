/*
 * Static helpers for local files in an Android app: building names, creating, clearing and
 * deleting files and folders, copying, reading a whole file into memory, finding app cache and
 * files folders, turning a File into a Uri, and saving images into the device gallery. Gallery
 * saving picks its path by API level. From Android Q it inserts a pending MediaStore row, streams
 * the bytes into it, then clears the pending flag, and deletes the row on failure. Below Q it
 * copies into the public DCIM folder through copyFile and asks the media scanner to index the
 * copy. copyFile prepares its destination through createOrExistsFile, which relies on
 * createOrExistsDir.
 */
package com.lorlabex.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.lorlabex.tools.support.KGFileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Shared size for the copy buffer and the output stream buffer in copyFile: 512 * 1024 =
     * 524288 bytes.
     */
    private static final int sBufferSize = 512 * 1024;//512kb

    /**
     * 根据Url构建文件名称
     */
    public static String buildFileNameFromUrl(String url) {
        try {
            // A null url also ends in the catch, so callers get an empty string rather than an
            // exception.
            String fileName = KGTools.md5(url);
            // If the URL has no '.', suffixIndex is -1, append throws, and the catch returns "".
            // For a URL ending in "a.png" the result is the md5 text followed by ".png".
            // When the last dot comes after the last '/', everything after it is kept, including
            // any query string. Otherwise no suffix is added.
            int suffixIndex = url.lastIndexOf('.');
            if (suffixIndex >= 0 && suffixIndex < url.lastIndexOf('/')) {
                suffixIndex = url.length();
            }
            return new StringBuilder(fileName).append(url, suffixIndex, url.length()).toString();

        } catch (Exception e) {
            KGLog.w("[sdk-log]", "[FileUtil|buildFileNameFromUrl]==> url: " + url, e);
            return "";
        }
    }
    /**
     * 构建保存图片的名称
     */
    public static String buildPictureName() {
        // The name is unique only to the millisecond: two calls within the same millisecond return
        // the same string.
        return KGTools.pkgName
                + "_"
                + System.currentTimeMillis()
                + ".jpg";
    }

    /**
     * 清空文件夹
     */
    public static void clearFolder(File file) {
        if (file == null) {
            return;
        }
        // Only direct children that are plain files are deleted; subfolders and their contents
        // stay. listFiles returns null when file is not a readable directory, which ends the call
        // early.
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        try {
            for (File item : files) {
                if (item.isFile()) {
                    // The result of delete is not checked, so the success log below is reached
                    // whenever no exception is thrown.
                    item.delete();
                }
            }
            KGLog.i("[sdk-log-tools]", "[FileUtil|clearFolder]==> clear folder succeed: ", file);

        } catch (Exception e) {
            KGLog.w("[sdk-log-tools]", "[FileUtil|clearFolder]==> clear folder failed: " + file, e);
        }
    }

    public static void clearFolder(File root, int expired) {

    }

    /**
     * Copies source into dest byte for byte and reports the outcome as a boolean. dest and its
     * parent folders are created first. An existing dest file is overwritten from the start, while
     * an existing folder of that name makes the method return false. Any exception, such as a
     * missing source, also yields false, and both streams go to closeIO in finally.
     */
    public static boolean copyFile(File source, File dest) {
        if (!createOrExistsFile(dest)) {
            return false;
        }
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            input = new BufferedInputStream(new FileInputStream(source));
            output = new BufferedOutputStream(new FileOutputStream(dest), sBufferSize);
            byte[] data = new byte[sBufferSize];
            int len;
            // read returns -1 only at end of stream; writing just len bytes keeps a short last
            // read from copying stale buffer bytes.
            while ((len = input.read(data)) != -1) {
                output.write(data, 0, len);
            }
            // Flushing here lets a failure while writing the buffered tail reach the catch and
            // turn into false before success is reported.
            output.flush();
            return true;

        } catch (Exception e) {
            return false;

        } finally {
            KGTools.closeIO(input, output);
        }
    }

    /**
     * 创建本地文件
     *
     * @param file 被创建的文件
     */
    public static void createFile(File file) {

        // Errors are logged, not thrown, and nothing is returned, so callers cannot tell from this
        // call whether the file now exists.
        if (file.exists()) {
            if (!file.isFile()) {
                try {
                    file.createNewFile();

                } catch (IOException e) {
                    KGLog.e("[sdk-log-tools]", "[FileUtil|createFile-1]==> create new file failed: " + file.getPath(), e);
                }
            }
        } else {
            // getParentFile is null for a bare name; then no folders are made and the file is
            // created relative to the working directory.
            File folder = file.getParentFile();
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }
            try {
                file.createNewFile();

            } catch (IOException e) {
                KGLog.e("[sdk-log-tools]", "[FileUtil|createFile-2]==> create new file failed: " + file.getPath(), e);
            }
        }
    }

    /**
     * 创建本地文件
     *
     * @param parentFolder 父文件夹
     * @param file         被创建的文件
     */
    public static void createFile(File parentFolder, File file) {
        // Returns at once when file is already a regular file. Otherwise parentFolder goes to
        // mkdirs when it is missing or is a plain file, then file is created. Any exception,
        // including one from a null argument, is only logged.
        try {
            if (file.isFile() && file.exists()) {
                return;
            } else {
                if (parentFolder.isFile() || !parentFolder.exists()) {
                    parentFolder.mkdirs();
                }
                file.createNewFile();
            }
        } catch (Exception e) {
            KGLog.e_F("[sdk-log]", "[FileUtil|createFile]==> create new file failed: parent={0} file={1}", parentFolder, file);
        }
    }

    /**
     * 创建文件夹
     */
    public static void createFolder(File filePath) {
        // mkdirs also creates missing ancestors; its result is ignored.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
    }

    public static boolean createOrExistsDir(final File dir) {
        // True when dir already is a directory or mkdirs made it; false for null, for an existing
        // plain file at that path, or when creation fails.
        return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
    }

    public static boolean createOrExistsFile(final File file) {
        if (file == null) {
            return false;
        }
        // An existing entry counts as success only if it is a regular file; an existing folder at
        // that path gives false.
        if (file.exists()) {
            return file.isFile();
        }
        // The parent folders must exist or be creatable first. A bare name has a null parent,
        // which createOrExistsDir treats as failure, so such a path returns false.
        if (!createOrExistsDir(file.getParentFile())) {
            return false;
        }
        try {
            // createNewFile returns false if the file appeared between the exists check and this
            // call.
            return file.createNewFile();

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除该文件
     */
    public static void delete(File file) {
        // Removes a file or a whole folder tree depth first: children go before their folder
        // because File.delete only removes empty folders. A folder that is empty or cannot be
        // listed goes straight to delete. No delete result is checked.
        if (file.isFile()) {
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        if (files != null && files.length != 0) {

            for (File file1 : files) {
                delete(file1);
            }

            file.delete();

        } else {
            file.delete();
        }
    }

    /**
     * 获取App缓存文件夹
     *
     * @param context App上下文对象
     * @return 文件
     */
    public static File getAppCacheDir(Context context, String folderName) {
        String cachePath;
        // External cache is used only when shared storage is mounted and getExternalCacheDir
        // returned a folder; otherwise the internal cache folder is used. Example: with storage
        // mounted and folderName "img", the result is the external cache path plus "/img".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = context.getExternalCacheDir();
            cachePath = (externalCacheDir == null) ?
                    context.getCacheDir().getPath() :
                    externalCacheDir.getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        File file = new File(cachePath, folderName);

        // The folder is created if missing, but the mkdirs result is ignored, so the returned File
        // is not sure to exist.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取App存储固定文件夹
     *
     * @param context App上下文对象
     * @return 文件
     */
    public static File getAppFilesDir(Context context, String folderName) {
        // Unlike the other folder getters here, this one does not create the folder.
        return new File(context.getFilesDir(), folderName);
    }

    /**
     * 获取App缓存固定文件夹
     *
     * @param context App上下文对象
     * @return 文件
     */
    public static File getFilesCacheDir(Context context, String folderName) {
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // getExternalFilesDir takes folderName as a subfolder name and can return null; the
            // null is passed on to the caller rather than replaced by the internal folder.
            file = context.getExternalFilesDir(folderName);
        } else {
            file = new File(context.getFilesDir(), folderName);
        }
        if (null != file && (!file.exists() || !file.isDirectory())) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取指定类型的系统目录，没有外部存储时返回null
     */
    public static File getSdCardDir(Context context, String folder) {
        // Returns the external files subfolder, or null after logging when storage is not mounted
        // or the platform gives no folder.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalFilesDir(folder);
            if (null != dir) {
                return dir;
            }
        }

        KGLog.w("[sdk-log-tools]", "[FileUtil|getSdCardDir]==> not found sdcard");
        return null;
    }

    /**
     * 获取系统相册(DCIM)路径
     */
    @Deprecated
    public static String getSystemDcim() {
        // The public DCIM path is returned whether or not that folder exists.
        File imgFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        return imgFolder.getPath();
    }

    public static Uri getUriForFile(Context context, File file) {

        KGLog.i("[sdk-log-tools]", "[FileUtil|getUriForFile]==> file: ", file.getPath());

        // From Android N a content Uri from KGFileProvider is returned, built with the application
        // context and an authority of the package name plus ".kg.tools.fileprovider"; for package
        // com.example.app that is "com.example.app.kg.tools.fileprovider". Below N a plain file
        // Uri is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = context.getApplicationContext();

            Uri contentUri = KGFileProvider.getUriForFile(context,
                    context.getPackageName() + ".kg.tools.fileprovider",
                    file);

            KGLog.i("[sdk-log-tools]", "[FileUtil|getUriForFile]==> uri: ", contentUri);
            return contentUri;

        } else {

            Uri fileUri = Uri.fromFile(file);

            KGLog.i("[sdk-log-tools]", "[FileUtil|getUriForFile]==> uri: ", fileUri);
            return fileUri;
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean isExistsFile(File path) {
        return path.exists() && path.isFile();
    }

    /**
     * 保存Bitmap类型的图片到本地SD卡
     */
    public static void saveBitmap2File(Bitmap bitmap, File saveFile) {
        FileOutputStream fos = null;
        try {

            // FileOutputStream truncates an existing saveFile and throws FileNotFoundException, an
            // IOException, when the parent folder is missing; that is logged and nothing is
            // written.
            fos = new FileOutputStream(saveFile);
            // 100 is the highest JPEG quality. The boolean from compress is not checked, so the
            // success log appears whenever no IOException is thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            KGLog.i("[sdk-log-tools]", "[FileUtil|saveBitmap2File]==> save file path: ", saveFile);

        } catch (IOException e) {
            KGLog.e("[sdk-log-tools]", "[FileUtil|saveBitmap2File]==> save bitmap to local failed", e);

        } finally {
            KGTools.closeIO(fos);
        }
    }

    /**
     * 保存图片到系统相册
     */
    public static void saveImageToSystemAlbum(final File data, final FileWriteCallback listener) {
        // Both branches use the activity from KGTools and a timestamped name. The listener may be
        // null, and every outcome checks it before calling. From Q the listener is called before
        // this method returns; below Q failure is reported at once, but success comes later from
        // the media scanner callback.
        final Activity activity = KGTools.getActivity();
        final String name = FileUtil.buildPictureName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, "");
            // IS_PENDING = 1 keeps the new row hidden from other apps while its bytes are written;
            // it is set back to 0 after the copy.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            // The external images collection is used when shared storage is mounted, otherwise the
            // internal one.
            Uri collection = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            Uri insertUri = activity.getContentResolver().insert(collection, values);

            // insert returns null when the provider rejects the row; nothing has been written yet,
            // so there is nothing to delete.
            if (null == insertUri) {
                if (null != listener) {
                    listener.onFail("insert uri failed");
                }
                return;
            }

            OutputStream outputStream = null;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(data);
                outputStream = activity.getContentResolver().openOutputStream(insertUri);
                if (null == outputStream) {
                    if (null != listener) {
                        listener.onFail("openOutputStream failed");
                    }
                    return;
                }

                byte[] buffer = new byte[100 * 1024];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();

                // values is reused: clear drops the name, type and path so the update changes only
                // the pending flag, which makes the image visible.
                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                activity.getContentResolver().update(insertUri, values, null, null);

                if (null != listener) {
                    listener.onSuccess();
                }

            } catch (Exception e) {

                // Any failure during the copy or the update removes the half-written row before
                // the listener hears of it.
                activity.getContentResolver().delete(insertUri, null, null);
                if (null != listener) {
                    listener.onFail(e.getLocalizedMessage());
                }

            } finally {
                KGTools.closeIO(inputStream, outputStream);
            }
        } else {
            // Below Q the file is copied straight into the public DCIM root under the generated
            // name; copyFile creates that folder if needed.
            final File imgFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            final File dstFile = new File(imgFolder, name);
            if (FileUtil.copyFile(data, dstFile)) {
                // Success is reported only from onScanCompleted; onMediaScannerConnected needs no
                // action because scanFile starts the scan by itself.
                scanFileToSystemDcim(activity, dstFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        if (null != listener) {
                            listener.onSuccess();
                        }
                    }
                });
            } else {
                if (null != listener) {
                    listener.onFail("failed");
                }
            }
        }
    }

    /**
     * 保存图片到系统相册
     *
     * @return 是否保存成功
     */
    public static boolean saveImageToSystemAlbum(final File data) {
        // Same save as the listener form, but returns a boolean. Below Q the result is just that
        // of copyFile: the scan is started but not waited for, so true can come back before the
        // image is indexed. From Q the row goes under DCIM in a subfolder named by
        // KGTools.pkgName.
        final Activity activity = KGTools.getActivity();
        final String name = FileUtil.buildPictureName();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final File imgFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            final File dstFile = new File(imgFolder, name);
            final boolean result = FileUtil.copyFile(data, dstFile);
            if (result) {
                scanFileToSystemDcim(activity, dstFile, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // do nothing
                    }
                });
            }
            return result;
        } else {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            Uri collection = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            // Example: with pkgName "demo" the relative path is "DCIM/demo".
            values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + KGTools.pkgName);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            Uri insertUri = activity.getContentResolver().insert(collection, values);

            if (null == insertUri) {
                return false;
            }

            OutputStream outputStream = null;
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(data);
                outputStream = activity.getContentResolver().openOutputStream(insertUri);

                byte[] buffer = new byte[512 * 1024];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();

                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                activity.getContentResolver().update(insertUri, values, null, null);
                return true;

            } catch (Exception e) {
                // On any exception the inserted row is deleted, then false is returned.
                activity.getContentResolver().delete(insertUri, null, null);
                return false;

            } finally {
                KGTools.closeIO(inputStream, outputStream);
            }
        }
    }

    /**
     * 扫描单个文件到系统相册（Android手机会定期检查相册）
     */
    public static void scanFileToSystemDcim(Context context, File photoFile, MediaScannerConnection.MediaScannerConnectionClient client) {
        // Tell the media scanner about the new file so that it is
        // immediately available to the user.
        MediaScannerConnection.scanFile(context, new String[]{photoFile.getPath()}, new String[]{"image/jpeg"}, client);
    }

    /**
     * 获取当前SDK文件缓存
     */
    public static File sdkCacheDir(Context context) {
        // The "sdk" folder lies in the internal cache and is created on each call if missing, so
        // files built on it by sdkCacheFile have an existing parent.
        File file = new File(context.getCacheDir(), "sdk");
        createFolder(file);
        return file;
    }

    /**
     * 文件缓存
     */
    public static File sdkCacheFile(Context context, String cacheName) {
        // The returned File is only a path; the file itself is not created.
        return new File(sdkCacheDir(context), cacheName);
    }

    /**
     * 文件转byte数组
     */
    public static byte[] toByteArray(File file) {
        // Reads the whole file into one array sized from length(). A size above Integer.MAX_VALUE
        // cannot fit in an array, so after logging an empty array is returned. A missing file has
        // length 0, and its FileInputStream then throws, which also gives an empty array.
        long fileSize = file.length();
        if (fileSize > Integer.MAX_VALUE) {
            KGLog.e("[sdk-log]", "[FileUtil|toByteArray]==> file too big, unable to read: " + file.getAbsolutePath());
            return new byte[0];
        }

        FileInputStream fis = null;
        byte[] buffer = null;

        try {
            fis = new FileInputStream(file);
            int size = (int) fileSize;
            buffer = new byte[size];
            int offset = 0;

            // read may return fewer bytes than asked, so offset advances until size bytes are in.
            // A negative result means the stream ended early; it is logged and the loop stops.
            while (offset < size) {
                int temp = fis.read(buffer, offset, size - offset);

                if (temp < 0) {
                    KGLog.e_F("[sdk-log]", "[FileUtil|toByteArray]==> read file failed, size:{0}, path:{1}", temp, file.getAbsoluteFile());
                    break;
                }
                offset += temp;
            }
        } catch (Exception ex) {
            // Any exception, such as a missing file or a failing read, replaces the result with an
            // empty array.
            buffer = new byte[0];

        } finally {
            KGTools.closeIO(fis);
        }
        return buffer;
    }


    /**
     * Result callback for the listener form of saveImageToSystemAlbum. onFail gets a short reason
     * or the exception's localized message, which can be null.
     */
    public interface FileWriteCallback {

        void onSuccess();

        void onFail(String msg);
    }

}
