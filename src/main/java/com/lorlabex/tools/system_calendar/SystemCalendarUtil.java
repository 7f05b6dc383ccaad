/*
 * Runs system calendar requests parsed from JSON strings and reports each outcome to an ICallback
 * as a JSON object whose "code" is 0 for success or 1 for failure. Each public method first calls
 * initFunSdk, then builds a JSONObject from the param and validates the calendar name, time range
 * or event list, answering code 1 at once when validation fails. Otherwise it hands the work to
 * SystemCalendarHelper.getInstance() and turns that helper's callback or onFail into a result.
 * Every result is built by getCallJson, which strips events down to identifying fields before
 * writing them under "data".
 */
package com.lorlabex.tools.system_calendar;

import android.text.TextUtils;

import com.obterex.sdk.tool.callback.Callback;
import com.obterex.sdk.tool.util.CalendarDate;
import com.obterex.sdk.tool.util.EventDate;
import com.obterex.sdk.tool.util.FunJson;
import com.obterex.sdk.tool.util.SystemCalendarHelper;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.callback.ICallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SystemCalendarUtil {

    private static final String CALENDAR_NAME = "calendarName";
    private static final String DATA          = "data";

    /**
     * Reads "data" as a serialised event list; an empty or unparseable list is rejected without
     * calling the helper.
     */
    public static void deleteCalendarById(String param, ICallback<JSONObject> callback) {

        initFunSdk();

        final JSONObject json       = JsonUtil.buildJSONObject(param);
        String           data       = FunJson.optString(json, DATA);
        List<EventDate>  eventDates = getEventDates(data);

        // getEventDates returns an empty list on any parse error, so malformed and empty input
        // both end up here.
        if (eventDates.isEmpty()) {
            callback.callback(getCallJson(1, null));
            return;
        }

        SystemCalendarHelper.getInstance().deleteEvent(eventDates, new Callback<List<EventDate>>() {
            @Override
            public void callback(List<EventDate> result) {
                // Replies with the input list rather than the helper's result; getCallJson then
                // clears fields on those same objects.
                callback.callback(getCallJson(0, eventDates));
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.callback(getCallJson(1, null));
            }
        });
    }

    /**
     * Deletes events of the named calendar between start and end; the name must be non-empty and 0
     * < start <= end.
     */
    public static void deleteCalendarByTime(String param, ICallback<JSONObject> callback) {
        initFunSdk();
        final JSONObject json         = JsonUtil.buildJSONObject(param);
        String           calendarName = json.optString(CALENDAR_NAME);
        long             start        = FunJson.optLong(json, "start");
        long             end          = FunJson.optLong(json, "end");
        // For example start=100, end=50 fails because start > end, and start=0 fails the positive
        // check, so both reply code 1.
        if (TextUtils.isEmpty(calendarName) || start > end || start <= 0) {
            callback.callback(getCallJson(1, null));
            return;
        }
        SystemCalendarHelper.getInstance().deleteEvent(new CalendarDate(calendarName), start, end, new Callback<Boolean>() {
            @Override
            public void callback(Boolean result) {
                // The Boolean result is not inspected, so any callback from the helper counts as
                // success.
                callback.callback(getCallJson(0, null));
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.callback(getCallJson(1, null));
            }
        });
    }

    /**
     * Mutates the given EventDate objects in place, so a list passed here should not be reused for
     * its titles, times or colours afterwards.
     */
    private static JSONObject getCallJson(int code, List<EventDate> dates) {
        JSONObject json = JsonUtil.put(null, "code", code);
        if (dates != null) {
            // only identifying fields are returned to the caller
            for (EventDate date : dates) {
                date.setDescription(null);
                date.setTitle(null);
                date.setOffset(0);
                date.setStart(0);
                date.setEnd(0);
                date.setColor(0);
            }
            // If serialising fails, the error is logged and the result still carries the code but
            // no "data".
            try {
                JsonUtil.put(json, DATA, JsonUtil.buildJSONArray(SystemCalendarHelper.toJson(dates)));
            } catch (Throwable t) {
                KGLog.e("[sdk-log-tools]", "[getCallJson]", t);
            }
        }
        return json;
    }

    /**
     * Any Throwable from fromJson, including null or malformed input, gives a new empty list,
     * which callers treat as a validation failure.
     */
    private static List<EventDate> getEventDates(String data) {
        List<EventDate> list;
        try {
            list = SystemCalendarHelper.fromJson(data);
        } catch (Throwable e) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Queries the named calendar's synchronisation state; an empty name replies code 1 without
     * calling the helper.
     */
    public static void getSynchronizationStatus(String param, ICallback<JSONObject> callback) {
        initFunSdk();

        final JSONObject json         = JsonUtil.buildJSONObject(param);
        String           calendarName = json.optString(CALENDAR_NAME);

        if (TextUtils.isEmpty(calendarName)) {
            callback.callback(getCallJson(1, null));
            return;
        }

        SystemCalendarHelper.getInstance().getSynchronizationStatus(new CalendarDate(calendarName), new Callback<Long>() {
            @Override
            public void callback(Long result) {
                // Any value above -1 counts as success: 0 gives code 0 and -1 gives code 1.
                callback.callback(getCallJson((result > -1) ? 0 : 1, null));
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.callback(getCallJson(1, null));
            }
        });
    }

    /**
     * Calls getInstance on the FunBaseAgent class by reflection; any failure, such as the class
     * being absent, is logged and swallowed so the calendar call still goes ahead.
     */
    private static void initFunSdk() {
        try {
            KGTools.invokeStaticMethod("com.lorlabex.obterex.funbase.FunBaseAgent", "getInstance", null);
        } catch (Throwable e) {
            KGLog.e("[sdk-log-tools]", "[initFunSdk]", e);
        }
    }

    /**
     * Requires a calendar name and at least one parsed event before inserting.
     */
    public static void insertEvents(String param, ICallback<JSONObject> callback) {

        initFunSdk();

        final JSONObject json         = JsonUtil.buildJSONObject(param);
        final String     calendarName = json.optString(CALENDAR_NAME);
        String           data         = FunJson.optString(json, DATA);
        List<EventDate>  eventDates   = getEventDates(data);

        if (TextUtils.isEmpty(calendarName) || eventDates.isEmpty()) {
            callback.callback(getCallJson(1, null));
            return;
        }

        SystemCalendarHelper.getInstance().insertEvents(new CalendarDate(calendarName), eventDates, new Callback<List<EventDate>>() {
            @Override
            public void callback(List<EventDate> result) {
                // Unlike delete and update, this replies with the helper's result list, trimmed by
                // getCallJson.
                callback.callback(getCallJson(0, result));
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.callback(getCallJson(1, null));
            }
        });
    }

    /**
     * Uses the same validation as insertEvents; on success it echoes the input events rather than
     * the helper's result.
     */
    public static void updateEvent(String param, ICallback<JSONObject> callback) {

        initFunSdk();

        final JSONObject json         = JsonUtil.buildJSONObject(param);
        final String     calendarName = json.optString(CALENDAR_NAME);
        String           data         = FunJson.optString(json, DATA);
        List<EventDate>  eventDates   = getEventDates(data);

        if (TextUtils.isEmpty(calendarName) || eventDates.isEmpty()) {
            callback.callback(getCallJson(1, null));
            return;
        }
        SystemCalendarHelper.getInstance().updateEvent(new CalendarDate(calendarName), eventDates, new Callback<List<EventDate>>() {
            @Override
            public void callback(List<EventDate> result) {
                callback.callback(getCallJson(0, eventDates));
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                callback.callback(getCallJson(1, null));
            }
        });
    }
}
