// Stand-in for the device's calendar provider (CalendarContract), which Robolectric lacks: calendars,
// events and reminders tables in an in-memory SQLite database, reached as "<table>" and "<table>/<id>".
// Register it with Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY).
package com.lorlabex.standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name, account_type, name,"
                + " calendar_displayName, ownerAccount, calendar_access_level, visible, sync_events, calendar_timezone)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title, description, dtstart INTEGER, dtend INTEGER,"
                + " hasAlarm, eventColor, eventTimezone)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes, method)");
        return true;
    }

    private static boolean byId(Uri uri) {
        return uri.getPathSegments().size() > 1;
    }

    private static String where(Uri uri, String selection) {
        return byId(uri) ? "_id=?" : selection;
    }

    private static String[] args(Uri uri, String[] args) {
        return byId(uri) ? new String[]{String.valueOf(ContentUris.parseId(uri))} : args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args(uri, args), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(uri.getPathSegments().get(0), where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** The first column of the first row of a query, for a look inside. */
    public String dump(String sql) {
        return DatabaseUtils.stringForQuery(db, sql, null);
    }
}
