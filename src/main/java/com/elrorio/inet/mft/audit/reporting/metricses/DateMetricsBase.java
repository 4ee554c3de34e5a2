/*
 * Accumulates upload and download byte totals into a fixed number of slots and counts the distinct
 * periods those records fall into. The owning metrics calls update with a slot index and the
 * period range containing the record's date; updatePeriods records that range and increments
 * counter only when no stored range already includes the date. Average getters divide each slot by
 * counter, so totals and counter must be updated and reset together.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.Range;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Base class for date-based statistics such as {@link com.elrorio.inet.mft.audit.reporting.metricses.DailyStatistics}.
 */
public class DateMetricsBase {

    private static final String STATUS_UPLOAD;
    private static final String STATUS_DOWNLOAD;

    /**
     * Number of slots, fixed at construction; the arrays start with this length.
     */
    private int innerPeriods;
    private double[] uploads;
    private double[] downloads;
    /**
     * Ranges already counted; scanned linearly on every update.
     */
    private List<Range> periods;
    /**
     * Count of ranges added to periods, used as the divisor for averages.
     */
    private int counter;

    private static final String ASSERT_MESSAGE = decodeString(toCharArrayXor(""));

    static {
        STATUS_UPLOAD = decodeString(toCharArrayXor(""));
        STATUS_DOWNLOAD = decodeString(toCharArrayXor(""));
    }

    public DateMetricsBase(int innerPeriods) {
        // Zero is allowed and yields empty arrays.
        Assert.greaterOrEqual(innerPeriods, 0L, ASSERT_MESSAGE);
        this.innerPeriods = innerPeriods;

        uploads = new double[this.innerPeriods];
        downloads = new double[this.innerPeriods];

        periods = CollectionTools.newLinkedList();
    }

    /**
     * Clones both arrays and copies the period list, so later updates to either instance leave the
     * other's totals alone.
     */
    public DateMetricsBase(DateMetricsBase base) {
        innerPeriods = base.innerPeriods;
        uploads = base.uploads.clone();
        downloads = base.downloads.clone();
        periods = CollectionTools.copy(base.periods);
        counter = base.counter;
    }

    public int getInnerPeriods() {
        return innerPeriods;
    }

    public double[] getUploads() {
        // Returns the live array, so writes through it change the stored totals.
        return uploads;
    }

    public void setUploads(double[] uploads) {
        // The array replaces the totals as is, and update indexes it directly, so its length
        // bounds the indexes update can use.
        this.uploads = uploads;
    }

    public double[] getDownloads() {
        return downloads;
    }

    public void setDownloads(double[] downloads) {
        this.downloads = downloads;
    }

    public double[] getAverageUploads() {
        return getAverageValues(uploads);
    }

    public double[] getAverageDownloads() {
        return getAverageValues(downloads);
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void update(RemoteFileInfo fileInfo, Range range, int index) {
        // Runs for every record, even one that matches neither status, so such records still add
        // periods to the average divisor.
        updatePeriods(fileInfo.getModified(), range);
        // Upload is tested first; a record matching STATUS_UPLOAD but lacking a start offset falls
        // through to the download test.
        if (fileInfo.matchesChecksumIgnoreCase(STATUS_UPLOAD) && fileInfo.hasStartOffset()) {
            uploads[index] += fileInfo.getStartOffset();
        } else if (fileInfo.matchesChecksumIgnoreCase(STATUS_DOWNLOAD) && fileInfo.hasEndOffset()) {
            downloads[index] += fileInfo.getEndOffset();
        }
    }

    /**
     * Keeps innerPeriods and the array lengths, zeroing contents and the period count.
     */
    public void reset() {
        Arrays.fill(uploads, 0D);
        Arrays.fill(downloads, 0D);
        periods.clear();
        counter = 0;
    }

    public void updatePeriods(Date date, Range period) {
        // The first stored range that includes the date ends the call, so a date already covered
        // never increments counter.
        for (Range range : periods) {
            if (range.includes(date)) {
                return;
            }
        }
        periods.add(period);
        counter++;
    }

    /**
     * Returns a new array each call; the stored totals are not changed.
     */
    private double[] getAverageValues(double[] values) {
        double[] averageValues = new double[values.length];
        // Avoids dividing by zero before any period is recorded; every average is then 0.
        if (counter == 0) {
            return averageValues;
        }
        for (int i = 0; i < averageValues.length; i++) {
            // Example: uploads[4] = 300 with counter 3 gives 100.
            averageValues[i] = values[i] / counter;
        }
        return averageValues;
    }

    private static char[] toCharArrayXor(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
