/*
 * Stands for a received message whose type code has no registered assembler. It keeps the type
 * number and a private copy of the raw bytes. Its name is the type number in decimal. Its
 * parameter text shows the id followed by a hex dump capped at 100 bytes by adjustSize.
 */
package com.elrorio.inet.mft.management.common;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ManagerMsgUnknown extends ManagerMsg {
    private final byte[] data;
    private final int type;
    private static final String[] strings;

    static {
        String[] values = new String[]{decodeToString(decodeToChars("")), decodeToString(decodeToChars(""))};
        strings = values;
    }

    public ManagerMsgUnknown(ClientSessionContext context, long msgId, int type, byte[] data, int offset, int length) {
        super(context, msgId);
        this.type = type;
        this.data = new byte[length];
        // Copies length bytes starting at offset, so later reuse of the channel's buffer cannot
        // change this message's data. If offset plus length goes past the source array, the copy
        // throws.
        System.arraycopy(data, offset, this.data, 0, this.data.length);
    }

    public int getType() {
        return this.type;
    }

    /**
     * Returns the internal array itself, so callers can modify the stored data.
     */
    public byte[] getData() {
        return this.data;
    }

    public String getName() {
        // Example: type 7 gives the name "7".
        return Integer.toString(this.type);
    }

    public String getParametersString() {
        // A 300-byte payload shows only its first 100 bytes.
        return strings[0] + this.id + strings[1] + HexFormat.formatData(this.data, 0, adjustSize(this.data.length));
    }

    /**
     * The handler must implement ManagerMsgUnknown$Handler; any other handler type throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ManagerMsgUnknown$Handler) handler).handle(this);
    }

    private static char[] decodeToChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // One-character inputs get an extra XOR with 43 before the position keys are applied.
            chars[0] ^= 43;
        }

        return chars;
    }

    // XOR-decodes an embedded string constant
    private static String decodeToString(char[] chars) {
        char[] type = chars;
        int length = chars.length;

        for (int index = 0; length > index; ++index) {
            char c = type[index];
            char key;
            switch (index % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 43;
            }

            type[index] = (char) (c ^ key);
        }

        return (new String(type)).intern();
    }
}
