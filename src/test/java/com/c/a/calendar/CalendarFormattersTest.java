/*
 * Robolectric tests that check the calendar formatters' output for one fixed day and check that
 * the array-taking constructors reject arrays that are null or too short.
 */
package com.c.a.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarFormattersTest {

    /**
     * Twelve month names, the full set that DayLabelFormatter accepts.
     */
    private static final CharSequence[] MONTHS =
            {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Seven weekday names. The test expects Calendar.SATURDAY, which is 7, to return the seventh
     * entry.
     */
    private static final CharSequence[] WEEKDAYS = {"Su", "Mo", "Tu", "We", "Th", "Fr", "Sa"};

    /** Month label with year, day of month, month and year, weekday names from an array and from the calendar. */
    @Test
    public void formatsMonthsDaysAndWeekdays() {
        CalendarDay day = CalendarDay.from(new GregorianCalendar(2024, Calendar.MARCH, 9).getTime());

        assertEquals("Mar 2024", new DayLabelFormatter(MONTHS).format(day).toString());
        assertEquals("9", DayTextFormatter.DEFAULT.format(day));
        assertEquals("March 2024", new MonthYearFormatter().format(day).toString());
        assertEquals("Sa", new WeekdayNameArray(WEEKDAYS).getName(Calendar.SATURDAY));
        assertEquals("Sun", WeekdayNameProvider.DEFAULT.getName(Calendar.SUNDAY).toString());
    }

    /** Error path: the array constructors reject a null or short array. */
    @Test
    public void constructorsRejectNullOrShortArrays() {
        assertThrows(IllegalArgumentException.class, () -> new DayLabelFormatter(null));
        // Eleven months is one short of twelve, so it is rejected.
        assertThrows(IllegalArgumentException.class, () -> new DayLabelFormatter(new CharSequence[11]));
        assertThrows(IllegalArgumentException.class, () -> new WeekdayNameArray(null));
        // Six weekdays is one short of seven, so it is rejected.
        assertThrows(IllegalArgumentException.class, () -> new WeekdayNameArray(new CharSequence[6]));
    }
}
