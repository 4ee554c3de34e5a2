/*
 * Carries a channel-open request for one session as a LimitedRequest: two channel numbers, an
 * initial window size, a maximum packet size and extra data. The constructor checks the ranges,
 * getParametersString renders the fields with a hex dump of the data, and accept routes the
 * request to a TransferEventHandler4. Labels come from a string table built in the static
 * initialiser.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class ChannelOpenRequest extends LimitedRequest {

    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maxPacketSize;
    private final byte[] data;

    /**
     * Window size must be zero or more and packet size strictly positive, and data must be
     * non-null. The channel numbers are not range-checked.
     */
    public ChannelOpenRequest(ClientSessionContext connection, long recipientChannel,
                              long senderChannel, long initialWindowSize, long maxPacketSize, byte[] data) {
        super(connection);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        Assert.greaterOrEqual(initialWindowSize, 0L, STRINGS[1]);
        this.initialWindowSize = initialWindowSize;
        Assert.greater(maxPacketSize, 0L, STRINGS[1]);
        this.maxPacketSize = maxPacketSize;
        Assert.notNull(data);
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaxPacketSize() {
        return maxPacketSize;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return STRINGS[0];
    }

    /**
     * The hex dump covers only the first limit(data.length) bytes of the data, so a long payload
     * is shortened in the text.
     */
    public String getParametersString() {
        return STRINGS[5] + position + STRINGS[2] + recipientChannel + STRINGS[6] + senderChannel + STRINGS[7] + initialWindowSize +
                STRINGS[3] + maxPacketSize + STRINGS[4] + new HexFormat().format(data, 0, limit(data.length));
    }

    /**
     * Any handler that is not a TransferEventHandler4 fails here with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((TransferEventHandler4) handler).onEvent(this);
    }

    private static final String[] STRINGS;

    /**
     * Only one-character strings get the extra XOR with 0x5c.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    /**
     * The key cycles through five constants by index mod 5; at index 3 it is 0x70.
     */
    private static String decodeChars(char[] oa) {
        for (int i = 0, length = oa.length; i < length; i++) {
            oa[i] ^= i % 5
                    == 0
                    ? 0x68  : i % 5 == 1 ? 0x65  : i % 5 == 2 ? 0x23  : i % 5 == 3 ? 0x70  : 0x5c;

        }
        return new String(oa).intern();
    }

    static {
        // The eight entries are read by position in getName and getParametersString, so their
        // order must not change.
        STRINGS = new String[] {
            decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), 
            decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars(""))
        };
    }
}
