/*
 * Builds text of the form "label year" for a CalendarDay, taking the label from a caller-supplied
 * array indexed by the day's month.
 */
package com.c.a.calendar;

import android.text.SpannableStringBuilder;

import com.prolificinteractive.materialcalendarview.CalendarDay;

/**
 * Formats a label from a month label and the year
 */
public class DayLabelFormatter implements CellTextFormatter {

    private final CharSequence[] labels;

    public DayLabelFormatter(CharSequence[] labels) {
        if (labels == null) {
            throw new IllegalArgumentException("Label array cannot be null");
        }
        // Checked once here so format never needs to; arrays longer than twelve are accepted as
        // they are.
        if (labels.length < 12) {
            throw new IllegalArgumentException("Label array is too short");
        }
        this.labels = labels;
    }

    @Override
    public CharSequence format(CalendarDay day) {
        return new SpannableStringBuilder()
                .append(labels[day.getMonth()])
                .append(" ")
                .append(String.valueOf(day.getYear()));
    }

}
