/*
 * Counts the records that match a status, where the status to match depends on the report. On each
 * update call, a report whose username StringTools.isValidString accepts is tested against
 * STATUS_USER, and any other report against STATUS_GENERAL. A match adds one to the count. reset,
 * copy, setValue and the visitor hook let the reporting code clear, snapshot, overwrite and render
 * the count. All three static strings are produced when the class loads.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.StringTools;
import com.elrorio.util.Visitable;

public class TotalSessions implements Metrics<TotalSessions.Visitor> {

    private static final String STATUS_USER;
    private static final String STATUS_GENERAL;
    private static final String displayName = decodeString(decodeChars(""));
    /**
     * Number of matching records. It is 0 for a new instance and after reset.
     */
    private long value;

    static {
        // STATUS_USER is decoded before STATUS_GENERAL, and both run after displayName's
        // initializer.
        STATUS_USER = decodeString(decodeChars(""));
        STATUS_GENERAL = decodeString(decodeChars(""));
    }

    public TotalSessions() {
    }

    /**
     * Used only by copy, to seed the snapshot's count.
     */
    private TotalSessions(long value) {
        this.value = value;
    }

    @Override
    public void update(Report report, RemoteFileInfo remoteFileInfo) {

        // The choice is made per call, so reports with and without a usable username are measured
        // against different statuses in the same tally.
        String status = StringTools.isValidString(report.getUsername())
            ? STATUS_USER
            : STATUS_GENERAL;

        // Only the chosen status is tested. A record that would match the other one is not
        // counted.
        if (!remoteFileInfo.matchesChecksumIgnoreCase(status)) {
            return;
        }

        value++;
    }

    @Override
    public void reset() {
        value = 0;
    }

    @Override
    public TotalSessions copy() {
        // The snapshot has its own long and does not track later updates.
        return new TotalSessions(value);
    }

    @Override
    public Object accept(Visitor visitor) throws Visitable.VisitorException {
        return visitor.handle(this);
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return displayName;
    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Single-character arrays only. 0xf is 15, also the key decodeString uses when i % 5 is 4.
        if (chars.length == 1) chars[0] ^= 0xf;
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String decodeString(char[] chars) {
        // The key is picked by i % 5. For example, i = 9 gives 4, so the key is 15. Characters are
        // replaced in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 15;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Returns the interned String, so equal results share one instance.
        return new String(chars).intern();
    }

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalSessions metrics) throws Visitable.VisitorException;
    }
}
