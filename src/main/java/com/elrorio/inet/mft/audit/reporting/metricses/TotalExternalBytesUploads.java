/*
 * Sums the start offsets of records whose checksum matches STATUS, ignoring case, into one long.
 * update ignores a record that fails the match or has no start offset. getValue and setValue read
 * or overwrite the total, and reset zeroes it. copy carries the current total into a new instance,
 * and accept passes this instance to a Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable.VisitorException;

public class TotalExternalBytesUploads implements Metrics<TotalExternalBytesUploads.Visitor> {

    private static final String STATUS;

    private long value;

    static {
        String obfStatus = "";
        STATUS = xorToString(toMaskedChars(obfStatus));
    }

    private static final String label;

    static {
        String obfLabel = "";
        label =  xorToString(toMaskedChars(obfLabel));
    }

    public TotalExternalBytesUploads() {}

    private TotalExternalBytesUploads(long value) {
        this.value = value;
    }

    @Override
    public void update(Report report, RemoteFileInfo info) {
        // A record must match STATUS, ignoring case, and carry a start offset, or it is ignored.
        if (!info.matchesChecksumIgnoreCase(STATUS) || !info.hasStartOffset())
            return;

        // For example, two matching records with start offsets 300 and 700 raise value from 0 to
        // 1000.
        this.value += info.getStartOffset();
    }

    @Override
    public void reset() {
        this.value = 0;
    }

    @Override
    public TotalExternalBytesUploads copy() {
        return new TotalExternalBytesUploads(value);
    }

    @Override
    public Object accept(TotalExternalBytesUploads.Visitor externalBytesUploadedVisitor) throws VisitorException {
        return externalBytesUploadedVisitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        // Overwrites the running total, and later updates add onto the new value.
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }

    private static char[] toMaskedChars(String str) {
        char[] chars = str.toCharArray();
        byte offset = 5;
        if (chars.length == 1) {
            // Only a one-char string is XORed with the offset; strings of any other length pass
            // through unchanged.
            chars[0] = (char) (chars[0] ^ offset);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // For example, i = 7 gives 7 % 5 = 2 and key 0x56.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x03 :
                    i % 5 == 1 ? 0x1C :
                            i % 5 == 2 ? 0x56 :
                                    i % 5 == 3 ? 0x0E :
                                            0x05));
        }
        return new String(chars).intern();
    }

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalExternalBytesUploads metrics) throws Visitable.VisitorException;
    }
}
