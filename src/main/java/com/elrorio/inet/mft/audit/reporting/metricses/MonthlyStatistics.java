/*
 * Collects per-month transfer statistics for file records by delegating to a DateMetricsBase
 * created with 12 inner periods. update reads each record's modification time, takes the month
 * DateTools.getMonth reports as the slot index and the year containing that time as the period,
 * and passes both to the base with the record. Every other accessor and setter forwards to the
 * same base, so this class holds no counters itself. copy wraps a DateMetricsBase built from the
 * current one in a new instance.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Visitable;

import java.util.Date;

public class MonthlyStatistics implements Metrics<MonthlyStatistics.Visitor> {

    /**
     * Slot count for the base, one per month of the year.
     */
    private static final int MONTHS_PER_YEAR = 12;

    /**
     * Holds all state; the private constructor asserts it is non-null, so the forwarding methods
     * never check it.
     */
    private final DateMetricsBase base;

    public MonthlyStatistics() {
        this(new DateMetricsBase(MONTHS_PER_YEAR));
    }

    private MonthlyStatistics(DateMetricsBase base) {
        Assert.notNull(base);
        this.base = base;
    }

    /**
     * Slot and period are both read from the same Date, so a record dated in March is counted in
     * the March slot of the year DateRange.getYear builds around that date. Whether that slot is
     * index 2 or 3 depends on DateTools.getMonth.
     */
    public void update(Report report, RemoteFileInfo info) {
        Date date = info.getModified();
        int month = DateTools.getMonth(date);
        base.update(info, DateRange.getYear(date), month);
    }

    /**
     * The reset is done entirely by the base.
     */
    public void reset() {
        base.reset();
    }

    /**
     * Goes through the DateMetricsBase copy constructor instead of sharing the current base
     * object.
     */
    public MonthlyStatistics copy() {
        return new MonthlyStatistics(new DateMetricsBase(base));
    }

    /**
     * Hands this instance to the visitor's MonthlyStatistics overload and returns its result
     * unchanged.
     */
    public Object accept(MonthlyStatistics.Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public int getInnerPeriods() {
        return base.getInnerPeriods();
    }

    public double[] getUploads() {
        return base.getUploads();
    }

    /**
     * Replaces the array the base holds. Its length is not checked against MONTHS_PER_YEAR here.
     */
    public void setUploads(double[] uploads) {
        base.setUploads(uploads);
    }

    public double[] getDownloads() {
        return base.getDownloads();
    }

    public void setDownloads(double[] downloads) {
        base.setDownloads(downloads);
    }

    public double[] getAverageUploads() {
        return base.getAverageUploads();
    }

    /**
     * Averages are supplied by the base, not computed or stored in this class.
     */
    public double[] getAverageDownloads() {
        return base.getAverageDownloads();
    }

    public int getCounter() {
        return base.getCounter();
    }

    public void setCounter(int counter) {
        base.setCounter(counter);
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(MonthlyStatistics metrics) throws Visitable.VisitorException;

    }

    /**
     * Evaluated once at class load from an empty input; toString returns it for every instance.
     */
    private static final String description = decodeText(toKeyedChars(""));

    @Override public String toString() {
        return description;
    }

    /**
     * Alters only an input of exactly one character; empty and longer inputs are returned as their
     * plain char arrays.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length==1) {
            chars[0] = (char) (chars[0]^127);
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeText(char[] input) {
        // Works in place on the array it receives, which toKeyedChars creates fresh from
        // toCharArray.
        char[] chars = input;
        for (int i = 0, n = chars.length; i<n; i++) {
            chars[i] = (char) (chars[i]^(i%5==0?(char)32:i%5==1?(char)60:i%5==2?(char)7:i%5==3?(char)7:127));
        }
        // Interning lets equal results share one String instance.
        return new String(chars).intern();
    }

}
