/*
 * Tallies matching file records by MIME type in a TopMetricsBase. update keeps a record only when
 * its checksum matches STATUS ignoring case and it reports a MIME type, then increments the entry
 * under that type. getEntries, setEntries, getFilenames and getFileCount all forward to the base,
 * and the keys behind the last two are the MIME types that update inserted. copy and reset also
 * work entirely through the base.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable;

public class TopAttachmentsSent implements Metrics<TopAttachmentsSent.Visitor> {

    /**
     * Value each record's checksum must match, ignoring case, before the record is counted.
     */
    private static final String STATUS = decodeText(toKeyedChars(""));

    /**
     * Every counter lives here; this class adds no state of its own.
     */
    private final TopMetricsBase base;

    public TopAttachmentsSent() {
        this(new TopMetricsBase());
    }

    private TopAttachmentsSent(TopMetricsBase base) {
        this.base = base;
    }

    public void update(Report report, RemoteFileInfo info) {
        // The status filter runs first, so a non-matching record never reaches the MIME type
        // check.
        if (!info.matchesChecksumIgnoreCase(STATUS)) {
            return;
        }
        // Records with no MIME type are skipped, not counted under a default key.
        if (info.hasMimeType()) {
            base.incrementEntry(info.getMimeType());
        }
    }

    public void reset() {
        base.reset();
    }

    /**
     * A new base is built from the current one through the TopMetricsBase copy constructor, so the
     * two instances do not share a base object.
     */
    public TopAttachmentsSent copy() {
        return new TopAttachmentsSent(new TopMetricsBase(base));
    }

    public Object accept(TopAttachmentsSent.Visitor visitor) throws Visitable.VisitorException {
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
     * Looks up a base key, which is a MIME type because that is all update stores.
     */
    public long getFileCount(String filename) {
        return base.getValue(filename);
    }

    public interface Visitor extends Visitable.VisitorBase {

        Object handle(TopAttachmentsSent metrics) throws Visitable.VisitorException;

    }

    private static final String description = decodeText(toKeyedChars(""));

    @Override public String toString() {
        return description;
    }

    /**
     * Only a one-character input is changed, by one extra XOR.
     */
    private static char[] toKeyedChars(String input) {
        char[] chars = input.toCharArray();
        if (chars.length==1) {
            chars[0] = (char) (chars[0]^15);
        }
        return chars;
    }

    // XOR-decodes an encoded string with a repeating five-value key
    private static String decodeText(char[] input) {
        // Writes over the array it is given, which each caller creates fresh with toCharArray.
        char[] chars = input;
        for (int i = 0, n = chars.length; i<n; i++) {
            chars[i] = (char) (chars[i]^(i%5==0?(char)98:i%5==1?(char)22:i%5==2?(char)62:i%5==3?(char)70:15));
        }
        return new String(chars).intern();
    }

}
