/*
 * Counts matching external-download records by MIME type in a TopMetricsBase. update returns early
 * unless the record's checksum matches STATUS ignoring case, then increments the entry for the
 * record's MIME type if it has one. The entry accessors, getFilenames and getFileCount all forward
 * to the base, and those keys are MIME types because update inserts nothing else. copy builds a
 * new instance around a copied base, and reset clears that base.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable;

public class TopExternalDownloads implements Metrics<TopExternalDownloads.Visitor> {

    /**
     * Value compared with each record's checksum, ignoring case, to pick the records to count.
     */
    private static final String STATUS = decodeText(toKeyedChars(""));

    /**
     * All counts live here; there is no other state to keep in step.
     */
    private final TopMetricsBase base;

    public TopExternalDownloads() {
        this(new TopMetricsBase());
    }

    private TopExternalDownloads(TopMetricsBase base) {
        this.base = base;
    }

    public void update(Report report, RemoteFileInfo info) {
        // Checked first, so non-matching records never reach the MIME type test.
        if (!info.matchesChecksumIgnoreCase(STATUS)) {
            return;
        }
        // A record that matches but has no MIME type is not counted.
        if (info.hasMimeType()) {
            base.incrementEntry(info.getMimeType());
        }
    }

    public void reset() {
        base.reset();
    }

    /**
     * Uses the TopMetricsBase copy constructor instead of sharing the current base object.
     */
    public TopExternalDownloads copy() {
        return new TopExternalDownloads(new TopMetricsBase(base));
    }

    public Object accept(TopExternalDownloads.Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public NamedEntry[] getEntries() {
        return base.getEntries();
    }

    public void setEntries(NamedEntry[] entries) {
        base.setEntries(entries);
    }

    public String[] getFilenames() {
        return base.getKeys();
    }

    /**
     * The lookup key is a MIME type, as inserted by update.
     */
    public long getFileCount(String filename) {
        return base.getValue(filename);
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(TopExternalDownloads metrics) throws Visitable.VisitorException;

    }

    private static final String description = decodeText(toKeyedChars(""));

    @Override public String toString() {
        return description;
    }

    /**
     * Only a one-character input is changed, by a single extra XOR.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length==1) {
            chars[0] = (char) (chars[0]^53);
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeText(char[] input) {
        // Works in place on the given array, which each caller creates with toCharArray.
        char[] chars = input;
        for (int i = 0, n = chars.length; i<n; i++) {
            chars[i] = (char) (chars[i]^(i%5==0?(char)2:i%5==1?(char)62:i%5==2?(char)61:i%5==3?(char)101:53));
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

}
