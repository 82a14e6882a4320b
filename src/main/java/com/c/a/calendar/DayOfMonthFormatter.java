/*
 * Formats a CalendarDay as its day of month without padding, so the fifth gives "5", through one
 * SimpleDateFormat built with the default locale.
 */
package com.c.a.calendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Use the day of the month and nothing else
 */
public class DayOfMonthFormatter implements DayTextFormatter {

    private final DateFormat formatter;

    public DayOfMonthFormatter() {
        this.formatter = new SimpleDateFormat("d", Locale.getDefault());
    }

    @Override
    public String format(CalendarDay date) {
        return formatter.format(date.getDate());
    }

}
