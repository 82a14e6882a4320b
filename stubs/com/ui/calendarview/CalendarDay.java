/*
 * Stand-in for the calendar widget library's CalendarDay: one calendar day (year, 0-based month
 * and day of month) in the default time zone.
 */
package com.ui.calendarview;

import java.util.Calendar;
import java.util.Date;

public final class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    private CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static CalendarDay from(Date date) {
        Calendar calendar = CalendarFactory.getInstance();
        calendar.setTime(date);
        return new CalendarDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getYear() {
        return year;
    }

    /**
     * 0 for January, as in java.util.Calendar.
     */
    public int getMonth() {
        return month;
    }

    /**
     * Midnight at the start of the day.
     */
    public Date getDate() {
        Calendar calendar = CalendarFactory.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }
}
