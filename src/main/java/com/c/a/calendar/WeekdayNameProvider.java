package com.c.a.calendar;

import com.ui.calendarview.CalendarFactory;

/**
 * Abstraction for getting weekday display names
 */
public interface WeekdayNameProvider {

    /**
     * Default of using calendar
     */
    WeekdayNameProvider DEFAULT = new CalendarWeekdayNames(CalendarFactory.getInstance());

    /**
     * Returns day name
     *
     * @param dayOfWeek the provided day of the week (1 is sunday, 7 is saturday).
     * @return the name for the day of the week
     */
    CharSequence getName(int dayOfWeek);

}
