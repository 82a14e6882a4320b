package com.c.a.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Allows formatting text for display on a calendar day
 */
public interface DayTextFormatter {

    /**
     * The default formatter
     */
    DayTextFormatter DEFAULT = new DayOfMonthFormatter();

    /**
     * Format a calendar day
     *
     * @param day the day
     * @return the text shown for the day
     */
    String format(CalendarDay day);
}
