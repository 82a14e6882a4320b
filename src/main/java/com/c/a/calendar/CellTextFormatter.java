package com.c.a.calendar;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Formats a calendar day as text
 */
public interface CellTextFormatter {

    /**
     * Format a calendar day
     *
     * @param day the day
     * @return the text shown for the day
     */
    CharSequence format(CalendarDay day);
}
