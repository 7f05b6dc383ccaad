/*
 * Drives UnityBridge's calendar calls against a content provider registered under the calendar
 * authority. Each reply is read from the newest message sent to Unity. The stored rows are checked
 * with SQL through dump. One test follows a calendar named ww2 through its sync status, insertion
 * with a reminder, update, deletion by time range and by id, and then the failure codes.
 */
package com.lorlabex.tools.unity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.provider.CalendarContract;

import com.lorlabex.standin.CalendarProvider;
import com.lorlabex.tools.KGTools;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The system-calendar calls, against the stand-in for the device's calendar provider. */
@RunWith(RobolectricTestRunner.class)
public class CalendarBridgeTest {

    private CalendarProvider calendars;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KGTools.setCurrentActivity(activity);
        // Registering under CalendarContract.AUTHORITY makes the bridge's content-resolver calls
        // land in this provider; the field is kept for the dump queries.
        calendars = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        UnityPlayer.sentMessages.clear();
    }

    private static JSONObject answer(String func) throws Exception {
        // The reply must be the newest message: its first two parts echo the object and method
        // given to the call, and the third is JSON.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("CalGo", last[0]);
        assertEquals(func, last[1]);
        return new JSONObject(last[2]);
    }

    private static String request(String events) throws Exception {
        // data holds the event list as a JSON string, not a nested array.
        return new JSONObject().put("calendarName", "ww2").put("data", events).toString();
    }

    @Test
    public void eventsAreInsertedUpdatedAndDeleted() throws Exception {
        UnityBridge.getCalendarSynStatus("{\"calendarName\":\"ww2\"}", "CalGo", "onSyn");
        // Code 1 means the calendar does not exist yet; after the insert the same query answers 0.
        assertEquals("no calendar yet", 1, answer("onSyn").getInt("code"));

        UnityBridge.insertCalendar(request("[{\"title\":\"Siege\",\"start\":1000,\"end\":2000,\"offset\":10},"
                + "{\"title\":\"Raid\",\"start\":5000,\"end\":6000}]"), "CalGo", "onInsert");
        JSONObject inserted = answer("onInsert");
        assertEquals(0, inserted.getInt("code"));
        // Ids come back in insert order, 1 and 2. Only the first event has an offset, so it alone
        // gets hasAlarm 1 and a 10-minute reminder.
        assertEquals("[{\"id\":1},{\"id\":2}]", inserted.getJSONArray("data").toString());
        assertEquals("Siege|1000|1", calendars.dump("SELECT title||'|'||dtstart||'|'||hasAlarm FROM events WHERE _id=1"));
        assertEquals("10", calendars.dump("SELECT minutes FROM reminders WHERE event_id=1"));

        // The capitalised entry point answers the same way as getCalendarSynStatus.
        UnityBridge.GetCalendarSynStatus("{\"calendarName\":\"ww2\"}", "CalGo", "onSyn");
        assertEquals(0, answer("onSyn").getInt("code"));

        UnityBridge.updateCalendar(request("[{\"id\":1,\"title\":\"Siege II\",\"start\":1500,\"end\":2500}]"), "CalGo", "onUpdate");
        assertEquals(0, answer("onUpdate").getInt("code"));
        // An update without an offset clears hasAlarm and removes the reminder, leaving a count of
        // 0.
        assertEquals("Siege II|1500|0", calendars.dump("SELECT title||'|'||dtstart||'|'||hasAlarm FROM events WHERE _id=1"));
        assertEquals("0", calendars.dump("SELECT count(*) FROM reminders"));

        // The range 4000 to 9000 covers only Raid (5000 to 6000), so Siege II remains.
        UnityBridge.deleteCalendarByTime("{\"calendarName\":\"ww2\",\"start\":4000,\"end\":9000}", "CalGo", "onDelete");
        assertEquals(0, answer("onDelete").getInt("code"));
        assertEquals("Siege II", calendars.dump("SELECT group_concat(title) FROM events"));

        UnityBridge.deleteCalendarById(new JSONObject().put("data", new JSONArray().put(new JSONObject().put("id", 1)).toString())
                .toString(), "CalGo", "onDelete");
        assertEquals("[{\"id\":1}]", answer("onDelete").getJSONArray("data").toString());
        assertEquals("0", calendars.dump("SELECT count(*) FROM events"));

        UnityBridge.updateCalendar(request("[{\"id\":7,\"title\":\"gone\"}]"), "CalGo", "onUpdate");
        assertEquals("an unknown event fails", 1, answer("onUpdate").getInt("code"));
        // A start after its end (9 to 1) is answered with code 1.
        UnityBridge.deleteCalendarByTime("{\"calendarName\":\"ww2\",\"start\":9,\"end\":1}", "CalGo", "onDelete");
        assertEquals(1, answer("onDelete").getInt("code"));
    }
}
