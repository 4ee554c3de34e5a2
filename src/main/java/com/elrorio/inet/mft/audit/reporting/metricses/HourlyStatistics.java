/*
 * Collects per-hour transfer statistics for file records by handing every operation to a
 * DateMetricsBase created with 24 inner periods. For each record, update takes the modification
 * time, uses its hour as the slot index and the day containing it as the period, and lets the base
 * do the counting. The getters and setters only forward to the base, so the arrays they return are
 * whatever the base holds. copy wraps a DateMetricsBase built from the current one.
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

public class HourlyStatistics implements Metrics<HourlyStatistics.Visitor> {

    /**
     * Number of inner periods the base is created with, one slot per hour of the day.
     */
    private static final int HOURS_PER_DAY = 24;

    /**
     * Holds all of this metric's state; the private constructor rejects null through
     * Assert.notNull, so no forwarding method has to check it.
     */
    private final DateMetricsBase base;

    public HourlyStatistics() {
        this(new DateMetricsBase(HOURS_PER_DAY));
    }

    private HourlyStatistics(DateMetricsBase base) {
        Assert.notNull(base);
        this.base = base;
    }

    /**
     * Slot and period both come from the same Date. A record modified at 14:30 goes to the slot
     * DateTools.getHour reports for that time, inside the day range DateRange.getDay builds around
     * it.
     */
    public void update(Report report, RemoteFileInfo info) {
        Date date = info.getModified();
        int hour = DateTools.getHour(date);
        base.update(info, DateRange.getDay(date), hour);
    }

    /**
     * Clearing happens entirely in the base; this class keeps no counters of its own.
     */
    public void reset() {
        base.reset();
    }

    /**
     * Uses the DateMetricsBase copy constructor, so the new instance does not wrap the same base
     * object as this one.
     */
    public HourlyStatistics copy() {
        return new HourlyStatistics(new DateMetricsBase(base));
    }

    /**
     * Double dispatch: the visitor's HourlyStatistics overload is picked at compile time and its
     * result is passed back unchanged.
     */
    public Object accept(HourlyStatistics.Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public int getInnerPeriods() {
        return base.getInnerPeriods();
    }

    public double[] getUploads() {
        return base.getUploads();
    }

    public void setUploads(double[] uploads) {
        base.setUploads(uploads);
    }

    public double[] getDownloads() {
        return base.getDownloads();
    }

    public void setDownloads(double[] downloads) {
        base.setDownloads(downloads);
    }

    /**
     * Averages come from the base; nothing here derives or caches them.
     */
    public double[] getAverageUploads() {
        return base.getAverageUploads();
    }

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

        Object handle(HourlyStatistics metrics) throws Visitable.VisitorException;

    }

    /**
     * Built once at class load from an empty input; every call to toString returns this same
     * interned string.
     */
    private static final String description = decodeText(toKeyedChars(""));

    /**
     * Returns the same text for every instance, whatever the counts are.
     */
    @Override public String toString() {
        return description;
    }

    /**
     * Only a one-character input is changed, by a single extra XOR; empty and longer inputs come
     * back as the plain char array.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length==1) {
            chars[0] = (char) (chars[0]^5);
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeText(char[] input) {
        // Works in place: the array passed in is overwritten, and each caller hands over a fresh
        // array from toCharArray.
        char[] chars = input;
        for (int i = 0, n = chars.length; i<n; i++) {
            chars[i] = (char) (chars[i]^(i%5==0?(char)119:i%5==1?(char)85:i%5==2?(char)57:i%5==3?(char)44:5));
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

}
