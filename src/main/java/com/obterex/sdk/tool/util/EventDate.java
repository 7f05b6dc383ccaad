package com.obterex.sdk.tool.util;

/**
 * One event of a game calendar. start and end are epoch milliseconds; offset is the reminder's
 * minutes before the start (0: no reminder); color is an ARGB int (0: the calendar's colour); id
 * is the system calendar's event id (0 until the event has been inserted).
 */
public class EventDate {

    long id;
    String title;
    String description;
    int offset;
    long start;
    long end;
    int color;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
