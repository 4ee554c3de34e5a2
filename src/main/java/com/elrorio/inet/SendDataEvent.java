/*
 * Describes a data-send event on a channel: raw bytes plus a non-null FileAttributes target,
 * delivered to ResultHandler5.handle. The text constructor encodes the string with the encoding
 * name STRINGS[4], and getDataText decodes with the same name.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class SendDataEvent extends ChannelEvent {

    /**
     * Both data and target must be non-null; the channel goes to ChannelEvent unchecked.
     */
    public SendDataEvent(ClientSessionContext context, long channel, byte[] data, FileAttributes target) {
        super(context, channel);
        Assert.notNull(data);
        this.data = data;
        Assert.notNull(target);
        this.target = target;
    }

    public SendDataEvent(ClientSessionContext context, String data, FileAttributes target) {
        // The channel number passed up is whatever readTimestamp(context) returns.
        this(context, readTimestamp(context), StringTools.encode(data, STRINGS[4]), target);
    }

    public byte[] getData() {
        return data;
    }

    public String getDataText() {
        return StringTools.decode(data, STRINGS[4]);
    }

    public FileAttributes getTarget() {
        return target;
    }

    public String getName() {
        return STRINGS[3];
    }

    public String getParametersString() {
        // timestamp here is the inherited field; the data is shown decoded as text, not as hex.
        return STRINGS[1] + timestamp + STRINGS[0] + getDataText() + STRINGS[2] + target + "";
    }

    protected void accept(EventHandler handler) {
        ((ResultHandler5) handler).handle(this);
    }

    private final byte[] data;
    private final FileAttributes target;

    private static final String[] STRINGS;

    /**
     * Only one-character strings get the extra XOR with 0x42.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x42;
        }
        return chars;
    }

    /**
     * The key cycles by index mod 5; index 2 uses 0xb.
     */
    private static String decodeChars(char[] oa) {
        for (int i = 0, length = oa.length; i < length; i++) {
            oa[i] ^= i % 5
                    == 0 ? 0x55  : i % 5 == 1 ? 0x4d  : i % 5 == 2 ? 0xb  : i % 5 == 3 ? 0x72  : 0x42;
        }
        
        return new String(oa).intern();
    }

    static {
        STRINGS = new String[] {
            decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), decodeChars(prepareChars("")), 
            decodeChars(prepareChars(""))
        };
    }
}
