/*
 * Produces short weekday names from a Calendar in the locale current at each call; the no-argument
 * constructor takes its Calendar from CalendarFactory.
 */
package com.c.a.calendar;

import com.ui.calendarview.CalendarFactory;

import java.util.Calendar;
import java.util.Locale;

/**
 * Uses a calendar to provide names
 */
public class CalendarWeekdayNames implements WeekdayNameProvider {

    private final Calendar calendar;

    public CalendarWeekdayNames(Calendar calendar) {
        this.calendar = calendar;
    }

    public CalendarWeekdayNames() {
        this(CalendarFactory.getInstance());
    }

    @Override
    public CharSequence getName(int oneBasedDayOfWeek) {
        // Mutates the held calendar on every call, so anything sharing this Calendar sees its date
        // move.
        calendar.set(Calendar.DAY_OF_WEEK, oneBasedDayOfWeek);
        return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,
                Locale.getDefault());
    }

}
