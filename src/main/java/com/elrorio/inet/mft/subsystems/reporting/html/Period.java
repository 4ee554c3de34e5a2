package com.elrorio.inet.mft.subsystems.reporting.html;

import org.jfree.data.time.Day;
import org.jfree.data.time.Hour;
import org.jfree.data.time.Month;

/**
 * The time period of a time chart's steps.
 */
public enum Period {

    MONTHLY(Month.class), DAILY(Day.class), HOURLY(Hour.class);

    private final Class periodClass;

    Period(Class periodClass) {
        this.periodClass = periodClass;
    }

    public Class getPeriodClass() {
        return periodClass;
    }
}
