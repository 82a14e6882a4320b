/*
 * Formats a CalendarDay as the full month name followed by the year, through one SimpleDateFormat
 * fixed to the locale current at construction.
 */
package com.c.a.calendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Show month and year
 */
public class MonthYearFormatter implements CellTextFormatter {

    private final DateFormat formatter;

    public MonthYearFormatter() {
        this.formatter = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    }

    @Override
    public CharSequence format(CalendarDay day) {
        return formatter.format(day.getDate());
    }

}
