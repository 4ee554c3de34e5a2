/*
 * Adds up start offsets from the records that pass a fixed status test. update ignores a record
 * unless matchesChecksumIgnoreCase accepts STATUS and hasStartOffset reports an offset. It then
 * adds getStartOffset to a running long. reset, copy, setValue and accept let the reporting code
 * clear, snapshot, overwrite and render that sum. The STATUS and display strings come from
 * decodeChars and decodeString when the class loads.
 */
package com.elrorio.inet.mft.audit.reporting.metricses;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.audit.reporting.Metrics;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.util.Visitable;

public class TotalFileAttachmentBytesSent implements Metrics<TotalFileAttachmentBytesSent.Visitor> {

    private static final String STATUS;
    private static final String displayName = decodeString(decodeChars(""));

    /**
     * Sum of accepted start offsets. It is 0 for a new instance and after reset.
     */
    private long value;

    static {
        // Executes after the displayName initializer, in textual order, and before any update can
        // read STATUS.
        STATUS = decodeString(decodeChars(""));
    }

    public TotalFileAttachmentBytesSent() {
    }

    /**
     * Private so that copy alone can build an instance with a preset total.
     */
    private TotalFileAttachmentBytesSent(long value) {
        this.value = value;
    }

    @Override
    public void update(Report report, RemoteFileInfo remoteFileInfo) {

        // Records that fail the status test are skipped before their offset is examined.
        if (!remoteFileInfo.matchesChecksumIgnoreCase(STATUS)) {
            return;
        }

        // A matching record without a start offset contributes nothing. For example, start offsets
        // 200 and 300 on two matching records raise the total by 500.
        if (!remoteFileInfo.hasStartOffset()) {
            return;
        }

        value += remoteFileInfo.getStartOffset();
    }

    @Override
    public void reset() {
        value = 0;
    }

    @Override
    public TotalFileAttachmentBytesSent copy() {
        // Snapshot with the same total. Being a primitive, it does not follow later updates to
        // this object.
        return new TotalFileAttachmentBytesSent(value);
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
        // Applies to single-character arrays only. 0x36 is 54, the same key that decodeString uses
        // at positions 4, 9, 14 and so on.
        if (chars.length == 1) chars[0] ^= 0x36;
        return chars;
    }

    // XORs each character with a key chosen by its position modulo 5.
    private static String decodeString(char[] chars) {
        // The key is chosen by i % 5. For example, i = 5 gives 0, so the key is 5. Each character
        // is XORed in place.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public interface Visitor extends Visitable.VisitorBase {
        Object handle(TotalFileAttachmentBytesSent metrics) throws Visitable.VisitorException;
    }
}
