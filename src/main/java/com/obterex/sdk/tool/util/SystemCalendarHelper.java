/*
 * fromJson and toJson convert between JSON and EventDate lists. The other public calls work on the
 * calendar provider through the app context's resolver. A game calendar is found by account name
 * and the local account type, and insertEvents creates it through the sync-adapter URI when it is
 * missing. An event's reminder follows its offset: it is added after the event has an id and
 * replaced on update. Any exception inside a call goes to fail, so every failure reaches the
 * callback as code -1 with the exception's message.
 */
package com.obterex.sdk.tool.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.lorlabex.tools.KGTools;
import com.milavia.sdk.base.log.FunLog;
import com.obterex.sdk.tool.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the game's events into the system calendar (CalendarContract), each game calendar being
 * a local calendar of that name. Needs READ_CALENDAR and WRITE_CALENDAR; every call answers once,
 * on the calling thread, with onFail(-1, reason) when the calendar can't be used.
 */
public final class SystemCalendarHelper {

    private static final SystemCalendarHelper INSTANCE = new SystemCalendarHelper();

    public static SystemCalendarHelper getInstance() {
        return INSTANCE;
    }

    /** [{"id","title","description","offset","start","end","color"}, ...]; absent keys stay 0/null. */
    public static List<EventDate> fromJson(String json) throws JSONException {
        // A value that is not an array, or an element that is not an object, throws JSONException
        // to the caller. optLong and optInt give 0 for absent or unreadable numbers.
        JSONArray array = new JSONArray(json);
        List<EventDate> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.getJSONObject(i);
            EventDate date = new EventDate();
            date.id = obj.optLong("id");
            // has is checked so that a missing title stays null instead of becoming the empty
            // string optString returns.
            date.title = obj.has("title") ? obj.optString("title") : null;
            date.description = obj.has("description") ? obj.optString("description") : null;
            date.offset = obj.optInt("offset");
            date.start = obj.optLong("start");
            date.end = obj.optLong("end");
            date.color = obj.optInt("color");
            list.add(date);
        }
        return list;
    }

    /** The form fromJson reads, leaving out null and 0 fields. */
    public static String toJson(List<EventDate> dates) throws JSONException {
        JSONArray array = new JSONArray();
        for (EventDate date : dates) {
            JSONObject obj = new JSONObject();
            // Zero fields are left out, and fromJson reads absent fields back as 0, so a round
            // trip gives the same values.
            putIfSet(obj, "id", date.id);
            obj.putOpt("title", date.title);
            obj.putOpt("description", date.description);
            // int fields widen to long here. An ARGB colour such as 0xFF000000 is negative but
            // non-zero, so it is still written.
            putIfSet(obj, "offset", date.offset);
            putIfSet(obj, "start", date.start);
            putIfSet(obj, "end", date.end);
            putIfSet(obj, "color", date.color);
            array.put(obj);
        }
        return array.toString();
    }

    /** The calendar's id, or -1 when the system calendar has no calendar of that name. */
    public void getSynchronizationStatus(CalendarDate calendar, Callback<Long> callback) {
        try {
            // A missing calendar is a success carrying -1, not onFail.
            callback.callback(findCalendar(calendar));
        } catch (Exception e) {
            fail(callback, "getSynchronizationStatus", e);
        }
    }

    /** Adds the events (and their reminders) to the calendar, made first if missing; the result carries their new ids. */
    public void insertEvents(CalendarDate calendar, List<EventDate> dates, Callback<List<EventDate>> callback) {
        try {
            // The calendar is created when missing, so an unknown name does not fail this call.
            long calendarId = findOrCreateCalendar(calendar);
            ContentResolver resolver = resolver();
            for (EventDate date : dates) {
                ContentValues values = eventValues(date);
                values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                // The event's time zone is the device default; DTSTART and DTEND stay epoch
                // milliseconds.
                values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // If insert returns null, parseId throws and the call fails. Events inserted
                // earlier in the loop remain, and their dates already hold ids.
                date.id = ContentUris.parseId(resolver.insert(CalendarContract.Events.CONTENT_URI, values));
                // The reminder needs the event id, so it is added only after the insert.
                addReminder(date);
            }
            // The same list is returned with each id filled in.
            callback.callback(dates);
        } catch (Exception e) {
            fail(callback, "insertEvents", e);
        }
    }

    /** Rewrites the events of the given ids and their reminders. */
    public void updateEvent(CalendarDate calendar, List<EventDate> dates, Callback<List<EventDate>> callback) {
        try {
            ContentResolver resolver = resolver();
            for (EventDate date : dates) {
                // The event is addressed by id alone; calendar is used only in the error message.
                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, date.id);
                // If no row matches, the exception reports the id. Events updated earlier in the
                // loop stay updated.
                if (resolver.update(uri, eventValues(date), null, null) < 1) {
                    throw new IllegalStateException("no event " + date.id + " in " + calendar.name);
                }
                // Old reminders are deleted before one is added, so a changed offset replaces them
                // and an offset of 0 leaves none.
                deleteReminders(date.id);
                addReminder(date);
            }
            callback.callback(dates);
        } catch (Exception e) {
            fail(callback, "updateEvent", e);
        }
    }

    /** Deletes the events of the given ids. */
    public void deleteEvent(List<EventDate> dates, Callback<List<EventDate>> callback) {
        try {
            for (EventDate date : dates) {
                deleteReminders(date.id);
                // The number of deleted rows is not checked, so unknown ids still end in success.
                resolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, date.id), null, null);
            }
            callback.callback(dates);
        } catch (Exception e) {
            fail(callback, "deleteEvent", e);
        }
    }

    /** Deletes the calendar's events that start within [start, end] (epoch ms). */
    public void deleteEvent(CalendarDate calendar, long start, long end, Callback<Boolean> callback) {
        try {
            long calendarId = findCalendar(calendar);
            if (calendarId < 0) {
                // Unlike getSynchronizationStatus, a missing calendar is a failure here.
                callback.onFail(-1, "no calendar " + calendar.name);
                return;
            }
            // Both bounds are inclusive and only DTSTART is compared. Example: with start 1000 and
            // end 2000, events starting at 1000 or 2000 are deleted but one starting at 999 is
            // not, even if it runs past 1000.
            resolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.CALENDAR_ID + "=? AND " + CalendarContract.Events.DTSTART + ">=? AND "
                            + CalendarContract.Events.DTSTART + "<=?",
                    new String[]{String.valueOf(calendarId), String.valueOf(start), String.valueOf(end)});
            callback.callback(true);
        } catch (Exception e) {
            fail(callback, "deleteEvent", e);
        }
    }

    private static ContentResolver resolver() {
        return KGTools.getAppContext().getContentResolver();
    }

    private static long findCalendar(CalendarDate calendar) {
        // Calendars are matched on ACCOUNT_NAME and the local account type, not on their display
        // name.
        Cursor cursor = resolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.ACCOUNT_NAME + "=? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + "=?",
                new String[]{calendar.name, CalendarContract.ACCOUNT_TYPE_LOCAL}, null);
        if (cursor == null) {
            // A null cursor means the query could not run, and the exception makes the caller
            // report onFail.
            throw new IllegalStateException("no calendar provider");
        }
        try {
            // The id of the first match is used; -1 when nothing matches.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private static long findOrCreateCalendar(CalendarDate calendar) {
        long id = findCalendar(calendar);
        if (id >= 0) {
            return id;
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, calendar.name);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(CalendarContract.Calendars.NAME, calendar.name);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendar.name);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, calendar.name);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // A local calendar can only be made by its "sync adapter".
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, calendar.name)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        // parseId throws if the insert returns null, and the caller turns that into onFail.
        return ContentUris.parseId(resolver().insert(uri, values));
    }

    private static ContentValues eventValues(EventDate date) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.TITLE, date.title);
        values.put(CalendarContract.Events.DESCRIPTION, date.description);
        values.put(CalendarContract.Events.DTSTART, date.start);
        values.put(CalendarContract.Events.DTEND, date.end);
        // HAS_ALARM is 1 only for a positive offset; zero or negative means no reminder, matching
        // addReminder.
        values.put(CalendarContract.Events.HAS_ALARM, date.offset > 0 ? 1 : 0);
        // A colour of 0 is not put, so an insert uses the calendar's colour and an update leaves
        // the stored EVENT_COLOR as it is.
        if (date.color != 0) {
            values.put(CalendarContract.Events.EVENT_COLOR, date.color);
        }
        return values;
    }

    private static void addReminder(EventDate date) {
        if (date.offset > 0) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, date.id);
            values.put(CalendarContract.Reminders.MINUTES, date.offset);
            // The reminder is an alert offset minutes before DTSTART.
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            resolver().insert(CalendarContract.Reminders.CONTENT_URI, values);
        }
    }

    private static void deleteReminders(long eventId) {
        // Removes every reminder of the event, not only one added here.
        resolver().delete(CalendarContract.Reminders.CONTENT_URI,
                CalendarContract.Reminders.EVENT_ID + "=?", new String[]{String.valueOf(eventId)});
    }

    private static void putIfSet(JSONObject obj, String key, long value) throws JSONException {
        if (value != 0) {
            obj.put(key, value);
        }
    }

    private static void fail(Callback<?> callback, String what, Exception e) {
        FunLog.w("[SystemCalendarHelper|" + what + "] failed", e);
        // String.valueOf turns a null message into "null", and the code is always -1.
        callback.onFail(-1, String.valueOf(e.getMessage()));
    }

    private SystemCalendarHelper() {
    }
}
