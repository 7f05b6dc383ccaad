package com.obterex.sdk.tool.util;

/** A calendar of the game in the system calendar, known by its name. */
public class CalendarDate {

    final String name;

    public CalendarDate(String name) {
        this.name = name;
    }
}
