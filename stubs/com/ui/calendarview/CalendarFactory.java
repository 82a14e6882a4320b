/*
 * Stand-in for the calendar widget library's calendar factory: hands out calendars in the
 * default time zone and locale.
 */
package com.ui.calendarview;

import java.util.Calendar;

public class CalendarFactory {

    public static Calendar getInstance() {
        return Calendar.getInstance();
    }
}
