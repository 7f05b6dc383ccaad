// Stand-in for the device's media store (MediaStore, authority "media"), which Robolectric lacks: one SQLite "files"
// table with the MediaStore columns, reached as "<volume>/file", "<volume>/images/media", "<volume>/video/media", each
// with an /ID. Rows come from inserts (a row's file is its _data path, made from relative_path and _display_name under
// external storage when not given; inserts and updates notify the change as the real one does) and, at each query,
// from the pictures and videos found under the external storage (put there as `adb push` would, #push) that have no
// row yet; a query's selection, sort, limit and offset apply. openFile opens a row's file.
// Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package com.lorlabex.standin;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.milavia.sdk.base.utils.MediaFileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Imitates the device media store with one in-memory SQLite table, filled by inserts and by a scan
 * of the external storage that runs before every query. The uri's volume, collection (images or
 * video) and trailing id become conditions on that table. Queries, getType and openFile read it,
 * so a file pushed to storage gets a row the next time anything reads.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String SQL_LIMIT = "android:query-arg-sql-limit";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, volume, _data, _display_name, title, mime_type, media_type INTEGER,"
                + " _size INTEGER, width INTEGER, height INTEGER, duration INTEGER, orientation INTEGER, bucket_id INTEGER,"
                + " bucket_display_name, relative_path, date_added INTEGER, date_modified INTEGER, datetaken INTEGER,"
                + " is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** Adds the pictures and videos under the external storage (but its apps' Android folder) that have no row yet. */
    private void scan() {
        List<File> found = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), found);
        Collections.sort(found);
        for (File file : found) {
            if (DatabaseUtils.queryNumEntries(db, "files", "_data=?", new String[]{file.getPath()}) > 0) {
                continue;
            }
            MediaFileUtil.MediaFileType type = MediaFileUtil.getFileType(file.getName());
            boolean image = MediaFileUtil.isImageFileType(type.getFileType());
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            if (image) {
                BitmapFactory.decodeFile(file.getPath(), bounds);
            }
            File folder = file.getParentFile();
            ContentValues row = new ContentValues();
            row.put("volume", MediaStore.VOLUME_EXTERNAL);
            row.put("_data", file.getPath());
            row.put("_display_name", file.getName());
            row.put("title", file.getName().replaceFirst("\\.[^.]*$", ""));
            row.put("mime_type", type.getMimeType());
            row.put("media_type", image ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE : MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
            row.put("_size", file.length());
            row.put("width", Math.max(bounds.outWidth, 0));
            row.put("height", Math.max(bounds.outHeight, 0));
            // Scanned rows always get duration and orientation 0, and videos also width and height
            // 0 because only images are decoded, whereas MediaStore reads these from the media
            // itself.
            row.put("duration", 0);
            row.put("orientation", 0);
            row.put("bucket_id", folder.getPath().hashCode());
            row.put("bucket_display_name", folder.getName());
            row.put("relative_path", Environment.getExternalStorageDirectory().toURI().relativize(folder.toURI()).getPath());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("datetaken", file.lastModified());
            db.insert("files", null, row);
        }
    }

    private static void collect(File folder, List<File> found) {
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory() && !file.getPath().equals(new File(Environment.getExternalStorageDirectory(), "Android").getPath())) {
                collect(file, found);
            } else if (file.isFile() && MediaFileUtil.getFileType(file.getName()) != null) {
                found.add(file);
            }
        }
    }

    /** The uri's volume, media_type of its table (images, video) and its _id, as a WHERE clause joined to SELECTION. */
    private static String where(Uri uri, String selection) {
        List<String> parts = new ArrayList<>();
        parts.add("volume=?");
        List<String> segments = uri.getPathSegments();
        if (segments.contains("images")) {
            parts.add("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (segments.contains("video")) {
            parts.add("media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            parts.add("_id=" + uri.getLastPathSegment());
        }
        if (!TextUtils.isEmpty(selection)) {
            parts.add("(" + selection + ")");
        }
        return TextUtils.join(" AND ", parts);
    }

    private static String[] args(Uri uri, String[] args) {
        String[] own = {uri.getPathSegments().get(0)};
        return args == null ? own : DatabaseUtils.appendSelectionArgs(own, args);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal cancel) {
        Bundle a = args == null ? new Bundle() : args;
        String limit = null;
        if (a.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
            limit = a.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + "," + a.getInt(ContentResolver.QUERY_ARG_LIMIT);
        } else if (a.containsKey(SQL_LIMIT)) {
            // MediaStore's own form: "N offset M"
            String[] words = a.getString(SQL_LIMIT).trim().split("\\s+");
            limit = (words.length == 3 ? words[2] + "," : "") + words[0];
        }
        String sort = a.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
        String[] columns = a.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
        if (sort == null && columns != null) {
            boolean descending = a.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING;
            sort = TextUtils.join(descending ? " DESC, " : ", ", columns) + (descending ? " DESC" : "");
        }
        scan();
        // Rows with is_pending set are returned like any other row here, while MediaStore leaves
        // pending items out of queries unless the caller asks for them.
        return db.query("files", projection, where(uri, a.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)),
                args(uri, a.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)), null, null, sort, limit);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        Bundle bundle = new Bundle();
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
        bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, args);
        bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, sortOrder);
        return query(uri, projection, bundle, null);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        if (uri.getPathSegments().contains("images")) {
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        } else if (uri.getPathSegments().contains("video")) {
            row.put("media_type", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        }
        if (!row.containsKey("_data")) {
            String dir = row.getAsString("relative_path");
            row.put("_data", new File(new File(Environment.getExternalStorageDirectory(), dir == null ? "Pictures" : dir),
                    row.getAsString("_display_name")).getPath());
        }
        if (!row.containsKey("date_added")) row.put("date_added", System.currentTimeMillis() / 1000);
        Uri inserted = ContentUris.withAppendedId(uri, db.insert("files", null, row));
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update("files", values, where(uri, selection), args(uri, args));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        // Only the row is removed here: no change is notified and the file stays on disk, unlike
        // MediaStore, which deletes the item's file and notifies observers.
        return db.delete("files", where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) throw new FileNotFoundException(uri.toString());
            File file = new File(cursor.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }
}
