/*
 * Returns weekday names from a fixed seven-entry array, where day 1 maps to index 0.
 */
package com.c.a.calendar;

/**
 * Uses an array of names
 */
public class WeekdayNameArray implements WeekdayNameProvider {

    private final CharSequence[] weekdayNames;

    public WeekdayNameArray(CharSequence[] weekdayNames) {
        if (weekdayNames == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        if (weekdayNames.length != 7) {
            throw new IllegalArgumentException("Array must contain exactly 7 elements");
        }
        this.weekdayNames = weekdayNames;
    }

    @Override
    public CharSequence getName(int oneBasedDayOfWeek) {
        // Shifts the one-based day to a zero-based index, so day 7 reads index 6; values outside 1
        // to 7 throw ArrayIndexOutOfBoundsException.
        return weekdayNames[oneBasedDayOfWeek - 1];
    }
}
