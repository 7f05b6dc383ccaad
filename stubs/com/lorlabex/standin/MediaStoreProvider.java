// Stand-in for the device's media store (MediaStore, authority "media"), which Robolectric lacks: the images of
// each volume in an in-memory SQLite table, reached as "<volume>/images/media" and ".../<id>"; a row's file is its
// _data path (made from relative_path and _display_name under external storage when not given). Inserts and updates
// notify the change as the real one does. Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package com.lorlabex.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, volume, _data, _display_name, relative_path, mime_type,"
                + " date_added INTEGER, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    private static String where(Uri uri, String selection) {
        String own = uri.getPathSegments().size() > 3 ? "volume=? AND _id=?" : "volume=?";
        return selection == null ? own : own + " AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] args) {
        String[] own = uri.getPathSegments().size() > 3
                ? new String[]{uri.getPathSegments().get(0), String.valueOf(ContentUris.parseId(uri))}
                : new String[]{uri.getPathSegments().get(0)};
        return args == null ? own : DatabaseUtils.appendSelectionArgs(own, args);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("images", projection, where(uri, selection), args(uri, args), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", uri.getPathSegments().get(0));
        if (!row.containsKey("_data")) {
            String dir = row.getAsString("relative_path");
            row.put("_data", new File(new File(Environment.getExternalStorageDirectory(), dir == null ? "Pictures" : dir),
                    row.getAsString("_display_name")).getPath());
        }
        if (!row.containsKey("date_added")) row.put("date_added", System.currentTimeMillis() / 1000);
        Uri inserted = ContentUris.withAppendedId(uri, db.insert("images", null, row));
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update("images", values, where(uri, selection), args(uri, args));
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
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
