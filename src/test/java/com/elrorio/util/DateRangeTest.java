package com.elrorio.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.Test;

/**
 * The period of a statistic: from the first to the last millisecond of the date's day, month or year.
 */
public class DateRangeTest {

    private static Date date(int year, int month, int day, int hour) {
        return new GregorianCalendar(year, month, day, hour, 30).getTime();
    }

    @Test
    public void monthOfALeapFebruary() {
        DateRange range = DateRange.getMonth(date(2024, Calendar.FEBRUARY, 10, 13));
        assertEquals(date(2024, Calendar.FEBRUARY, 1, 0).getTime() - 30 * 60000L, ((Date) range.getLowerBound()).getTime());
        assertEquals(date(2024, Calendar.MARCH, 1, 0).getTime() - 30 * 60000L - 1, ((Date) range.getUpperBound()).getTime());
        assertEquals(true, DateRange.getYear(date(2024, Calendar.DECEMBER, 31, 23)).includes(date(2024, Calendar.JANUARY, 1, 0)));
        assertEquals(10, DateTools.getDay(date(2024, Calendar.FEBRUARY, 10, 13)));
    }
}
