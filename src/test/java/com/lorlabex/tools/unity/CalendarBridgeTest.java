package com.lorlabex.tools.unity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The system-calendar calls, against a small in-memory calendar provider standing in for the device's. */
@RunWith(RobolectricTestRunner.class)
public class CalendarBridgeTest {

    /** Calendars, events and reminders tables; "<table>" and "<table>/<id>" uris. */
    public static class Calendars extends ContentProvider {
        SQLiteDatabase db;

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

        private static String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 1 ? "_id=" + ContentUris.parseId(uri) : selection;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        String dump(String sql) {
            return DatabaseUtils.stringForQuery(db, sql, null);
        }
    }

    private Calendars calendars;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        calendars = Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        UnityPlayer.sentMessages.clear();
    }

    private static JSONObject answer(String func) throws Exception {
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("CalGo", last[0]);
        assertEquals(func, last[1]);
        return new JSONObject(last[2]);
    }

    private static String request(String events) throws Exception {
        return new JSONObject().put("calendarName", "ww2").put("data", events).toString();
    }

    @Test
    public void eventsAreInsertedUpdatedAndDeleted() throws Exception {
        UnityBridge.getCalendarSynStatus("{\"calendarName\":\"ww2\"}", "CalGo", "onSyn");
        assertEquals("no calendar yet", 1, answer("onSyn").getInt("code"));

        UnityBridge.insertCalendar(request("[{\"title\":\"Siege\",\"start\":1000,\"end\":2000,\"offset\":10},"
                + "{\"title\":\"Raid\",\"start\":5000,\"end\":6000}]"), "CalGo", "onInsert");
        JSONObject inserted = answer("onInsert");
        assertEquals(0, inserted.getInt("code"));
        assertEquals("[{\"id\":1},{\"id\":2}]", inserted.getJSONArray("data").toString());
        assertEquals("Siege|1000|1", calendars.dump("SELECT title||'|'||dtstart||'|'||hasAlarm FROM events WHERE _id=1"));
        assertEquals("10", calendars.dump("SELECT minutes FROM reminders WHERE event_id=1"));

        UnityBridge.GetCalendarSynStatus("{\"calendarName\":\"ww2\"}", "CalGo", "onSyn");
        assertEquals(0, answer("onSyn").getInt("code"));

        UnityBridge.updateCalendar(request("[{\"id\":1,\"title\":\"Siege II\",\"start\":1500,\"end\":2500}]"), "CalGo", "onUpdate");
        assertEquals(0, answer("onUpdate").getInt("code"));
        assertEquals("Siege II|1500|0", calendars.dump("SELECT title||'|'||dtstart||'|'||hasAlarm FROM events WHERE _id=1"));
        assertEquals("0", calendars.dump("SELECT count(*) FROM reminders"));

        UnityBridge.deleteCalendarByTime("{\"calendarName\":\"ww2\",\"start\":4000,\"end\":9000}", "CalGo", "onDelete");
        assertEquals(0, answer("onDelete").getInt("code"));
        assertEquals("Siege II", calendars.dump("SELECT group_concat(title) FROM events"));

        UnityBridge.deleteCalendarById(new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", 1)).toString())
                .toString(), "CalGo", "onDelete");
        assertEquals("[{\"id\":1}]", answer("onDelete").getJSONArray("data").toString());
        assertEquals("0", calendars.dump("SELECT count(*) FROM events"));

        UnityBridge.updateCalendar(request("[{\"id\":7,\"title\":\"gone\"}]"), "CalGo", "onUpdate");
        assertEquals("an unknown event fails", 1, answer("onUpdate").getInt("code"));
        UnityBridge.deleteCalendarByTime("{\"calendarName\":\"ww2\",\"start\":9,\"end\":1}", "CalGo", "onDelete");
        assertEquals(1, answer("onDelete").getInt("code"));
    }
}
