/*
 * Joins an asset into one file on disk, whether it is stored whole or split into numbered ".sub0",
 * ".sub1" pieces; it also reports whether such assets or a display cutout exist. GetAllSubFilePath
 * turns a name into its list of pieces, and both the existence checks and UnzipAssetsFromApk use
 * that list. The copy writes the pieces in index order and updates a static progress fraction that
 * GetUnZipProgress_01 reads. All callers share that one value, so it only describes one copy at a
 * time.
 */
package lorlabex.com.androidutility;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtility 
{
	public static String LOG_TAG = "AndroidUtility";
	/**
	 * Lower bound for the copy buffer; UnzipAssets raises any request at or below it to this size.
	 */
	private static int MinmunBufferSize = 102400;
	/**
	 * Fraction from 0 to 1 of the latest copy; it keeps its last value after a copy finishes or
	 * fails.
	 */
	private static float UnzipProcess_01 = 0.f;
	
	/**
	 * Returns a one-item list if the name exists as a single asset; otherwise it probes pSrc.sub0,
	 * .sub1 upward and stops at the first missing index, so a gap hides every later piece. For
	 * "data.bin" stored as sub0 to sub2 the list holds three paths; an empty list means nothing
	 * was found.
	 */
	private static List<String> GetAllSubFilePath(Activity activity, String pSrc) 
	{
		List<String> ret = new ArrayList<String>();
		int index = 0;
		try 
		{
			AssetManager am = activity.getAssets();
			if (IsAssetExistInApk(activity, pSrc, false))
			{
				ret.add(pSrc);
			} 
			else
			{
				String strSubFilePath = pSrc + ".sub" + index;
				// The non-zip form of the check is used so this probe does not call back into
				// GetAllSubFilePath.
				while (IsAssetExistInApk(activity, strSubFilePath, false)) 
				{
					ret.add(strSubFilePath);
					++index;
					strSubFilePath = pSrc + ".sub" + index;
				}
			}
		} 
		catch (Exception e)
		{
			Log.e(LOG_TAG, "GetAllSubFilePath Exception :" + e.getMessage());
		}
		return ret;
	}
	
	public static float GetUnZipProgress_01(Activity activity)
	{
		return UnzipProcess_01;
	}
	
	/**
	 * With bZip the name counts as present if it or any numbered piece exists; otherwise only if
	 * AssetManager can open it, and any error while opening counts as absent.
	 */
	public static boolean IsAssetExistInApk(Activity activity, String file, boolean bZip)
	{
		boolean bAssetExist = false;
		if (bZip)
		{
			List<String> lstAssets = GetAllSubFilePath(activity, file);
			if (lstAssets.size() > 0)
				bAssetExist = true;
			return bAssetExist;
		}
		else
		{
			Log.d(LOG_TAG,"IsAssetExistInApk: " + file);
			try
			{
				InputStream stream = activity.getAssets().open(file);
				if (stream != null)
				{
					bAssetExist = true;
					try 
					{
						stream.close();
					} 
					catch (Exception e) {}
				}
			}
			catch (Exception e) {}
		}
		Log.d(LOG_TAG,"IsAssetExistInApk Return " + bAssetExist);
		return bAssetExist;
	}
	
	public static boolean IsZipAssetExistInApk(Activity activity, String pSrc)
	{
		if (IsAssetExistInApk(activity, pSrc, true))
			return true;
		return false;
	}
	
	/**
	 * Only API 28 and later can report true. If the decor view has no root insets yet, the
	 * resulting exception is caught and false is returned; a cutout with no bounding rects also
	 * counts as absent.
	 */
	public static boolean ScreenCutoutExist(Activity activity)
	{
		try
		{
			// 後續的 DisplayCutout API 在 API 28 以後 (Android 9.0)
			if (Build.VERSION.SDK_INT >= 28)
			{
				View decorView = activity.getWindow().getDecorView();
				// 系統規定要用這一個 API 取得 WindowInsets 來判定
				WindowInsets weirdInsets = decorView.getRootWindowInsets();
				DisplayCutout cutout = weirdInsets.getDisplayCutout();
				if (cutout != null)
				{
					// 取得所有不可使用的 Rect 
					List<Rect> bounds = cutout.getBoundingRects();
					WindowInsets realInsets = decorView.getRootWindowInsets();
					if (bounds != null && bounds.size() > 0)
					{
						Log.d(LOG_TAG, "screenCutoutExist return True");
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG, "screenCutoutExist Exception:" + e.getMessage());
		}
		Log.d(LOG_TAG, "screenCutoutExist return False");
		return false;
	}
	
	/**
	 * Guards against a zero piece count so no progress is recorded for an empty piece list.
	 */
	private static void SetUnzipProgress(int totalFileNumber, float progress)
	{
		if (totalFileNumber > 0)
		{
			 UnzipProcess_01 = progress;
		}
	}
	
	public static boolean UnzipAssets(Activity activity, String pSrc, String pDist, int bufferSize)
	{
		Log.d(LOG_TAG, "UnzipAssets BEGIN " + pSrc + " -> " + pDist);
		
		// For example, a bufferSize of 4096 becomes 102400.
		if (bufferSize <= MinmunBufferSize)
			bufferSize = MinmunBufferSize;

		boolean bUnzipSuccess = UnzipAssetsFromApk(activity, pSrc, pDist, bufferSize); 
		if (bUnzipSuccess)
			return true;
		return false;
	}
	
	/**
	 * Copies the pieces byte for byte, in list order, into pDes, creating parent directories
	 * first; nothing is decompressed. Returns false if no piece is found or on any error.
	 */
	public static boolean UnzipAssetsFromApk(Activity activity, String pSrc, String pDes, int bufferSize)
	{
		Log.d(LOG_TAG, "UnzipAssetsFromApk: " + pSrc + " -> " + pDes);
		File pathFile = new File(pDes);
		FileOutputStream fos = null;
		try
		{
			AssetManager am = activity.getAssets();

			List<String> subFilePaths = GetAllSubFilePath(activity, pSrc);
			int subFileNumber = subFilePaths.size();
			if (subFileNumber <= 0)
			{
				Log.d(LOG_TAG, "Can not find in apk: " + pSrc);
				return false;
			}

			// make the directory if necessary
			File dirName = new File(pathFile.getParent());
			if (!dirName.exists())
				dirName.mkdirs();
			// Opening the stream truncates any existing file at pDes.
			fos = new FileOutputStream(pathFile);

			SetUnzipProgress(subFileNumber, 0.f);

			byte[] buffer = new byte[bufferSize];
			int byteCount = 0;
			for (int i = 0; i < subFileNumber; i++)
			{
				InputStream is = am.open(subFilePaths.get(i));
				
				try
				{
					while ((byteCount = is.read(buffer)) != -1)
					{
						fos.write(buffer, 0, byteCount);
					}
				}
				catch (Exception ex)
				{
					// Closes the piece before rethrowing, so the outer handler only has to close
					// the output and delete it.
					is.close();
					throw ex;
				}

				// Progress after piece i is i divided by the piece count, so 4 pieces give 0,
				// 0.25, 0.5 and 0.75; only the step after the loop sets 1.
				float progress = i / (float)subFileNumber;
				SetUnzipProgress(subFileNumber, progress);
				
				is.close();
			}

			SetUnzipProgress(subFileNumber, 1.f);

			// Close the streams
			fos.flush();
			fos.close();
			
			Log.d(LOG_TAG, "UnzipAssetsFromApk Success:" + pSrc);
			return true;
		}
		catch (Exception e)
		{
			Log.d(LOG_TAG,"end with exception");
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (Exception ce) {}
			}
			// Removes the partly written output so a failed copy leaves no truncated file behind.
			pathFile.delete();
			Log.w(LOG_TAG, "UnzipAssetsFromApk Failed: " + pSrc + "  Exception: " + e.getMessage());
		}
		return false;
	}
}
