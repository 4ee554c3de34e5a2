/*
 * Counts matching file records by MIME type, keeping the tallies in a TopMetricsBase. update
 * ignores a record unless its checksum matches STATUS ignoring case and it has a MIME type, and
 * only then increments the entry for that type. Everything else forwards to the base. getFilenames
 * and getFileCount read back its keys and the count for one key, and since update only inserts
 * MIME types, those keys are MIME types.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable;

public class TopAttachmentsReceived implements Metrics<TopAttachmentsReceived.Visitor> {

    /**
     * Status value compared case-insensitively with each record's checksum to select the records
     * that count.
     */
    private static final String STATUS = decodeText(toKeyedChars(""));

    /**
     * Not null-checked; the public constructor always supplies a new base, and copy supplies a
     * copied one.
     */
    private final TopMetricsBase base;

    public TopAttachmentsReceived() {
        this(new TopMetricsBase());
    }

    private TopAttachmentsReceived(TopMetricsBase base) {
        this.base = base;
    }

    public void update(Report report, RemoteFileInfo info) {
        // Records that fail the status match are dropped before the MIME type is looked at.
        if (!info.matchesChecksumIgnoreCase(STATUS)) {
            return;
        }
        // A matching record without a MIME type is not counted at all; there is no fallback key.
        if (info.hasMimeType()) {
            base.incrementEntry(info.getMimeType());
        }
    }

    public void reset() {
        base.reset();
    }

    /**
     * Built through the TopMetricsBase copy constructor, so the new instance does not share the
     * current base object.
     */
    public TopAttachmentsReceived copy() {
        return new TopAttachmentsReceived(new TopMetricsBase(base));
    }

    public Object accept(TopAttachmentsReceived.Visitor visitor) throws Visitable.VisitorException {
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
     * The argument is looked up as a base key, so it has to be a MIME type string, matching what
     * update inserted.
     */
    public long getFileCount(String filename) {
        return base.getValue(filename);
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(TopAttachmentsReceived metrics) throws Visitable.VisitorException;

    }

    private static final String description = decodeText(toKeyedChars(""));

    @Override public String toString() {
        return description;
    }

    /**
     * Alters only a one-character input, with a single extra XOR.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length==1) {
            chars[0] = (char) (chars[0]^36);
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeText(char[] input) {
        // Mutates the given array in place; callers pass the fresh array made by toCharArray.
        char[] chars = input;
        for (int i = 0, n = chars.length; i<n; i++) {
            chars[i] = (char) (chars[i]^(i%5==0?(char)64:i%5==1?(char)43:i%5==2?(char)121:i%5==3?(char)14:36));
        }
        return new String(chars).intern();
    }

}
