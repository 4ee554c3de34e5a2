/*
 * Carries a timestamped byte payload for a client session and dispatches itself to a
 * ReplyEventHandler. The text constructor encodes a string into the payload, and getText decodes
 * it again with the same labels[2] argument. getParametersString joins the timestamp and the
 * decoded text with static labels that are built at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ConnectEvent extends ChannelEvent {
    private final byte[] payload;
    /**
     * Index 2 is passed to both StringTools.encode and decode so the two conversions stay
     * symmetric; index 3 is the name, and indices 1 and 0 come before the timestamp and the text.
     */
    private static final String[] labels = new String[]{unmask(unmaskChars("")), unmask(unmaskChars("")), unmask(unmaskChars("")), unmask(unmaskChars(""))};

    public ConnectEvent(ClientSessionContext context, long timestamp, byte[] payload) {
        super(context, timestamp);
        Assert.notNull(payload);
        // The array is kept as given and getPayload returns that same reference, so later writes
        // into it by any holder change what getText returns.
        this.payload = payload;
    }

    public ConnectEvent(ClientSessionContext context, String text) {
        // Both arguments are evaluated before the chained constructor runs: the timestamp is read
        // from the context first, then the text is encoded.
        this(context, ConnectEvent.readTimestamp(context), StringTools.encode(text, labels[2]));
    }

    public byte[] getPayload() {
        return this.payload;
    }

    public String getText() {
        return StringTools.decode(this.payload, labels[2]);
    }

    @Override
    public String getName() {
        return labels[3];
    }

    @Override
    public String getParametersString() {
        // getText decodes the payload again on every call; nothing is cached.
        return labels[1] + this.timestamp + labels[0] + this.getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ReplyEventHandler) handler).handle(this);
    }

    // First step of the string constant decoding: masks a single character.
    private static char[] unmaskChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            int first = 0;
            chars[first] = (char) (chars[first] ^ 0x30);
        }
        return chars;
    }

    // Second step of the string constant decoding: XORs each character with a five-value key cycle.
    private static String unmask(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while ((length = length) > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char) (target[position] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 48 : 50) : 59) : 40) : 51));
            ++index;
        }
        return new String(buffer).intern();
    }
}
