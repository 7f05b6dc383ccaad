/*
 * Checks for, lists and extracts files packaged either in the app's assets or in an APK expansion
 * zip. UnzipAssets calls AssetExist before opening the asset a second time for copying, while
 * UnzipOBBAssets looks its entry up directly. Both copy methods move data through a buffer of
 * IOBufferSize bytes and delete the target when the copy throws. Failures come back as a false
 * result or a shorter list, plus a log line, rather than as exceptions.
 */
package com.lorlabex.io;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class IOUtils {
	public static String LOG_TAG = "AndroidIOUtils";
	/**
	 * Both copy loops read this at each call, so changing it affects later copies. It must stay
	 * above zero: a zero-length buffer makes read return 0 instead of -1, and the loop never ends.
	 */
	public static int    IOBufferSize = 1024;

	/**
	 * Existence is tested by opening the asset. A successful open means it exists, an IOException
	 * means it does not, and the stream is closed in either case.
	 */
	public static boolean AssetExist(Activity activity, String fileName){
		String strAsset = fileName;
		AssetManager assetManager = activity.getAssets();
		boolean isExist = false;
		InputStream is = null;
		try{
			is = assetManager.open(strAsset);

			if(is != null)
				isExist = true;
		} catch (IOException e){
			// 打开失败时返回false
			isExist = false;
		} finally {
			try {
				if(is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return isExist;
	}

	/**
	 * The inner catch handles an IOException from opening the entry, and the outer one handles any
	 * other exception while locating the expansion zip. Both return false, as do a null zip and a
	 * null stream for the entry.
	 */
	public static boolean AssetExistInOBB(Activity activity,int expansionFileVersion, int expansionFileSize,String fileName){
		Log.d(LOG_TAG, "AssetExistInOBB Begin "+expansionFileVersion+ " "+fileName);
		InputStream is = null;
		try
		{
			ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(	activity.getApplicationContext(), expansionFileVersion, expansionFileSize);
			try
			{
				if(expansionFile == null)
				{
					Log.d(LOG_TAG, "expansionFile did not get success, return false");
		    		return false;
		    	}

				is = expansionFile.getInputStream(fileName);
				if(is != null)
				{
					Log.d(LOG_TAG, "return true");
					return true;
				}
				else
				{
					Log.d(LOG_TAG, "AssetExistInOBB return false ");
					return false;
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				Log.e(LOG_TAG, e.getMessage());
				Log.d(LOG_TAG, "return false");
				return false;
			}
			finally {
				try {
					if(is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, e.getMessage());
			return false;
		}
	}

	public static ArrayList<String> GetAllFilesInApk(Activity activity, String mainPath){
		Log.d(LOG_TAG, "GetAllFilesInApk BEGIN");
		ArrayList<String> existentFiles = new ArrayList<String>();
		ListAsset(activity.getAssets(), mainPath, existentFiles);
		Log.d(LOG_TAG, "GetAllFilesInApk END");
		return existentFiles;
	}

	/**
	 * Depth-first walk that appends each path whose listing is empty. For example, mainPath "data"
	 * holding "a.txt" and a folder "sub" with "b.txt" adds "data/a.txt" and then "data/sub/b.txt".
	 * A path whose listing throws is skipped, with nothing added.
	 */
	public static void ListAsset(AssetManager assetManager, String mainPath, ArrayList<String> existentFiles){
		String[] subFiles;
		try {
			subFiles = assetManager.list(mainPath);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage());
			return;
		}
		int subFilesLength = 0;
		// 获取子节点个数
		subFilesLength = subFiles.length;
		// 如果子节点个数为0，说明该节点为文件
		if (subFilesLength <= 0) {
			existentFiles.add(mainPath);
			return;
		}
		// 遍历所有的子节点
		for (int i = 0; i < subFilesLength; i++) {
			// 递归
			ListAsset(assetManager, mainPath + "/" + subFiles[i], existentFiles);
		}
	}

	// 将Assets中的文件解压到传入路径，文件不存在或读入或写出失败都返回false
	public static boolean UnzipAssets(Activity activity, String sourceFile, String targetFile){
        if(!AssetExist(activity, sourceFile))
	        return false;

		File fileOut = new File(targetFile);
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
        try {
			inputStream = activity.getAssets().open(sourceFile);

			// If targetFile has no parent, getParent() is null and this constructor throws, which
			// the catch turns into a false return.
			File fileParent = new File(fileOut.getParent());

			if(!fileParent.exists())
				fileParent.mkdirs();

			fileOutputStream = new FileOutputStream(fileOut);

			byte buffer[] = new byte[IOBufferSize];
			int length = -1;

			while ((length = inputStream.read(buffer)) != -1) {
				fileOutputStream.write(buffer, 0, length);
			}

			fileOutputStream.flush();
			inputStream.close();
			fileOutputStream.close();
		} catch (Exception e) {
			// Removes a partly written file so that a failed copy does not leave a truncated
			// target behind.
			fileOut.delete();
			Log.e(LOG_TAG, e.getMessage());
			return false;
		} finally {
			try {
				if(inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(fileOutputStream != null) fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	public static boolean UnzipOBBAssets(Activity activity,
										 int expansionFileVersion, int expansionFileSize, String sourceFile, String targetFile){
		Log.d(LOG_TAG, "UnzipOBBAssets BEGIN "+ expansionFileVersion+" "
				 +sourceFile + " "+ targetFile);
		File fileOut = new File(targetFile);
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		try {
			// If this yields null, the later getInputStream call throws and the catch returns
			// false, whereas AssetExistInOBB tests for null explicitly.
			ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(	activity.getBaseContext(), expansionFileVersion, expansionFileSize);

			File fileParent = new File(fileOut.getParent());

			// Directories are created before the entry is looked up, so a missing entry can still
			// leave a new, empty parent directory.
			if(!fileParent.exists())
				fileParent.mkdirs();

			inputStream = expansionFile.getInputStream(sourceFile);
			if(inputStream != null)
			{
				fileOutputStream = new FileOutputStream(fileOut);

				byte buffer[] = new byte[IOBufferSize];
				int length = -1;

				while ((length = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, length);
				}

				fileOutputStream.flush();
				inputStream.close();
				fileOutputStream.close();
			}
			else
			{
				// No output file has been opened yet, so nothing needs deleting on this path.
				Log.d(LOG_TAG, "inputStream get failed UnzipOBBAssets end");
					return false;
			}
		} catch (Exception e) {
			fileOut.delete();
			Log.e(LOG_TAG, e.getMessage());
			Log.d(LOG_TAG, "UnzipOBBAssets end");
			return false;
		} finally {
			try {
				if(inputStream != null) inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if(fileOutputStream != null) fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return true;
	}
}
