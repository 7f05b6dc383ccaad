/*
 * The single instance stores a new callback on every init but registers its observer only once, on
 * the application's content resolver with a main-looper handler. Each media store change triggers
 * a query for the newest image. That image is reported only if it was added at or after the start
 * of listening, differs from the last path reported, and contains one of KEYWORDS in lower case. A
 * registration failure is reported as onFail(-1) and a failed query as onFail(-2).
 */
package com.obterex.sdk.tool.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.tool.callback.Callback;

import java.util.Locale;

/**
 * Hears screenshots: watches the device's media store for new images and reports the path of one
 * whose path names a screenshot and that was added after listening began. A later init only
 * replaces the callback.
 */
public class ScreenShotHelper {
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screencapture", "screen_capture"};
    private static final ScreenShotHelper INSTANCE = new ScreenShotHelper();

    private Callback<String> callback;
    private ContentObserver observer;
    private long startSeconds;
    private String lastPath;

    public static ScreenShotHelper getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, Callback<String> callback) {
        this.callback = callback;
        // The callback is replaced even when nothing else happens. A null activity means no
        // listening, and an existing observer is not registered again.
        if (activity == null || observer != null) {
            return;
        }
        ContentResolver resolver = activity.getApplicationContext().getContentResolver();
        // DATE_ADDED is in seconds, so the start time is too. Example: 1700000000123 ms becomes
        // 1700000000.
        startSeconds = System.currentTimeMillis() / 1000;
        // The main looper's handler makes onChange, the query and the callbacks run on the main
        // thread.
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                checkNewest(resolver);
            }
        };
        try {
            // With notifyForDescendants set to true, changes to the URI of a single image also
            // trigger onChange.
            resolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        } catch (Exception e) {
            // Clearing the observer lets a later init try to register again.
            observer = null;
            callback.onFail(-1, "register screenshot listener failed: " + e.getMessage());
        }
    }

    private void checkNewest(ContentResolver resolver) {
        String[] projection = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        // Newest first by date, then by _ID for ties; only the first row is examined.
        try (Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " DESC, " + MediaStore.Images.ImageColumns._ID + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) {
                return;
            }
            String path = cursor.getString(0);
            // One screenshot can cause several change notifications. lastPath makes the same path
            // report once, but only the most recently reported path is remembered.
            if (path == null || cursor.getLong(1) < startSeconds || path.equals(lastPath)) {
                return;
            }
            // Lower-casing with Locale.ROOT makes the keyword match independent of case and of the
            // device language.
            String lower = path.toLowerCase(Locale.ROOT);
            for (String keyword : KEYWORDS) {
                if (lower.contains(keyword)) {
                    lastPath = path;
                    FunLog.i("[ScreenShotHelper] screenshot: {0}", path);
                    callback.callback(path);
                    return;
                }
            }
        } catch (Exception e) {
            callback.onFail(-2, "read media store failed: " + e.getMessage());
        }
    }
}
