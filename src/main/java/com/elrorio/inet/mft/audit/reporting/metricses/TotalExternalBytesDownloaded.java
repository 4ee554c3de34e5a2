/*
 * Sums the end offsets of records whose checksum matches STATUS, ignoring case, into one long.
 * update skips a record that fails the match or has no end offset. getValue and setValue read or
 * overwrite the total, and reset zeroes it. copy carries the current total into a new instance,
 * and accept passes this instance to a Visitor.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.util.Visitable;

import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.util.Visitable.VisitorException;

public class TotalExternalBytesDownloaded implements Metrics<TotalExternalBytesDownloaded.Visitor> {

    private static final String STATUS;
    private long value;

    static {
        String obfStatus = "";
        // STATUS is fixed at class load from the literal through toMaskedChars and then
        // xorToString.
        STATUS = xorToString(toMaskedChars(obfStatus));
    }

    private static final String label;

    static {
        String obfLabel = "";
        label =  xorToString(toMaskedChars(obfLabel));
    }

    public TotalExternalBytesDownloaded() {}

    private TotalExternalBytesDownloaded(long value) {
        this.value = value;
    }

    @Override
    public void update(Report report, RemoteFileInfo info) {
        // Both the checksum match and an end offset are required; a record without an offset adds
        // nothing.
        if (!info.matchesChecksumIgnoreCase(STATUS) || !info.hasEndOffset()) {
            return;
        }
        // For example, with value at 1000 and an end offset of 24, the total becomes 1024.
        this.value += info.getEndOffset();
    }

    @Override
    public void reset() {
        this.value = 0;
    }

    @Override
    public TotalExternalBytesDownloaded copy() {
        // The new instance starts from the current total and then changes separately from this
        // one.
        return new TotalExternalBytesDownloaded(value);
    }

    @Override
    public Object accept(TotalExternalBytesDownloaded.Visitor externalBytesDownloadedVisitor) throws VisitorException {
        return externalBytesDownloadedVisitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return label;
    }

    private static char[] toMaskedChars(String str) {
        char[] chars = str.toCharArray();
        byte offset = 51;
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ offset);
        }
        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            // For i = 3 and i = 4 the key is 0x33 in both cases, while the other positions use
            // 0x17, 0x6B and 0x26.
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 0x17 :
                    i % 5 == 1 ? 0x6B :
                            i % 5 == 2 ? 0x26 :
                                    i % 5 == 3 ? 0x33 :
                                            0x33));
        }
        return new String(chars).intern();
    }



    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalExternalBytesDownloaded metrics) throws Visitable.VisitorException;
    }
}
