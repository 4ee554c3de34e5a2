package com.elrorio.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A range of dates: from the first to the last millisecond of a day, month or year (default time zone).
 */
public class DateRange extends Range {

    public DateRange(Date start, Date end) {
        super(start, end);
    }

    public static DateRange getDay(Date date) {
        return of(date, Calendar.DAY_OF_MONTH);
    }

    public static DateRange getMonth(Date date) {
        return of(date, Calendar.MONTH);
    }

    public static DateRange getYear(Date date) {
        return of(date, Calendar.YEAR);
    }

    /** @return the range of the period (the field's unit) the date falls in */
    private static DateRange of(Date date, int field) {
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        if (field != Calendar.DAY_OF_MONTH) {
            start.set(Calendar.DAY_OF_MONTH, 1);
        }
        if (field == Calendar.YEAR) {
            start.set(Calendar.MONTH, Calendar.JANUARY);
        }
        Calendar end = (Calendar) start.clone();
        end.add(field, 1);
        end.add(Calendar.MILLISECOND, -1);
        return new DateRange(start.getTime(), end.getTime());
    }

}
