/*
 * Buckets upload and download byte totals by day of the month, keeping all state in a
 * DateMetricsBase with 31 slots. Each update maps the file's modification day to a slot and passes
 * the month range containing that date, so the base counts distinct months. The average getters
 * divide each slot's total by that month count. Visitors reach this class through accept, and copy
 * builds an independent instance on a copied base.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Assert;
import com.elrorio.util.DateRange;
import com.elrorio.util.DateTools;
import com.elrorio.util.Visitable.VisitorException;

import java.util.Date;

/**
 * Aggregates data by days of the month.
 */
public class DailyStatistics implements Metrics<DailyStatistics.Visitor> {

    /**
     * Sized for the longest month; shorter months simply never touch their last slots.
     */
    private static final int DAYS_PER_MONTH = 31;

    /**
     * Holds every total and the month counter; each getter and setter below delegates to it.
     */
    private final DateMetricsBase base;

    private static final String NAME = decodeString(toCharArrayXor(""));

    public DailyStatistics() {
        this(new DateMetricsBase(DAYS_PER_MONTH));
    }

    /**
     * Private, so instances come only from the public constructor or copy, each owning its own
     * base.
     */
    private DailyStatistics(DateMetricsBase base) {
        Assert.notNull(base);
        this.base = base;
    }

    public void update(Report report, RemoteFileInfo fileInfo) {
        Date modified = fileInfo.getModified();
        // Day values 1 to 31 map to slots 0 to 30; a file modified on the 31st lands in slot 30.
        int index = DateTools.getDay(modified) - 1;
        // Passing the month range lets the base bump its counter once per new month, so two files
        // from the same month count one period, and one from the next month makes two.
        base.update(fileInfo, DateRange.getMonth(modified), index);
    }

    public void reset() {
        base.reset();
    }

    public Object accept(Visitor visitor) throws VisitorException {
        // Double dispatch: the visitor's DailyStatistics overload runs, and any VisitorException
        // it throws propagates.
        return visitor.handle(this);
    }

    public DailyStatistics copy() {
        // The copied base has cloned arrays, so updating the copy leaves this instance's totals
        // unchanged.
        return new DailyStatistics(new DateMetricsBase(base));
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

    public double[] getAverageUploads() {
        // Per-day totals divided by the number of distinct months seen; all zeros before any
        // update.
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

    @Override
    public String toString() {
        return NAME;
    }

    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 25;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Visitor variant accepted by this metrics; implementations return whatever result the
     * visiting code needs.
     */
    public interface Visitor extends Visitable.VisitorBase {
        Object handle(DailyStatistics metrics) throws Visitable.VisitorException;
    }
}
