/*
 * Counts matching upload records per MIME type, keeping the tallies in a private TopMetricsBase.
 * update counts a record only when its checksum matches STATUS, ignoring case, and it has a MIME
 * type. Callers read the keys back through getFilenames and single counts through getFileCount.
 * copy builds a new instance over a new TopMetricsBase, reset clears the tallies, and accept hands
 * this instance to a Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable.VisitorException;

public class TopExternalUploads implements Metrics<TopExternalUploads.Visitor> {

    private static final String STATUS;
    private final TopMetricsBase base;

    static {
        String obfStatus = "";
        // Runs once at class load. The literal passes through toMaskedChars and then xorToString,
        // and update compares records against the interned result.
        STATUS = xorToString(toMaskedChars(obfStatus));
    }

    private static final String label;

    static {
        String obfLabel = "";
        label = xorToString(toMaskedChars(obfLabel));
    }

    public TopExternalUploads() {
        this(new TopMetricsBase());
    }

    private TopExternalUploads(TopMetricsBase base) {
        this.base = base;
    }

    @Override
    public void update(Report report, RemoteFileInfo info) {
        // Both tests must pass. A record with another checksum or with no MIME type changes no
        // count.
        if (!info.matchesChecksumIgnoreCase(STATUS) || !info.hasMimeType()) {
            return;
        }

        base.incrementEntry(info.getMimeType());
    }

    @Override
    public void reset() {
        base.reset();
    }

    @Override
    public TopExternalUploads copy() {
        return new TopExternalUploads(new TopMetricsBase(base));
    }

    @Override
    public Object accept(TopExternalUploads.Visitor topExternalUploadsVisitor) throws VisitorException {
        return topExternalUploadsVisitor.handle(this);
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

    public long getFileCount(String filename) {
        // An uncounted key fails TopMetricsBase's Assert check. Unlike getEntry, this call never
        // creates a zero entry.
        return base.getValue(filename);
    }
    
    @Override
    public String toString() {
        return label;
    }

    private static char[] toMaskedChars(String str) {
        char[] chars = str.toCharArray();
        byte offset = 78;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ offset);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // Each char is XORed with a key chosen by its index modulo 5. For example, index 7
            // gives 7 % 5 = 2 and key 0x4A, so the pattern repeats every five chars.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x28 :
                    i % 5 == 1 ? 0x2B :
                            i % 5 == 2 ? 0x4A :
                                    i % 5 == 3 ? 0x0C :
                                            0x4E));
        }
        return new String(chars).intern();
    }

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TopExternalUploads metrics) throws Visitable.VisitorException;
    }
}
