/*
 * A channel event that carries raw bytes. One constructor takes the bytes directly; the other
 * encodes a string with the charset name in strings[3] and passes readTimestamp(context) as the
 * channel value. getText decodes with the same strings[3], so text round-trips through the byte
 * array, and accept passes the event to a FileInfoRequestListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataEvent6 extends ChannelEvent {

    private final byte[] data;

    public DataEvent6(final ClientSessionContext context, final long channel, final byte[] data) {

        super(context, channel);

        Assert.notNull(data);
        this.data = data;
    }

    public DataEvent6(final ClientSessionContext context, final String data) {

        // this(...) must be the first statement, so the channel value and the encoded bytes are
        // both computed inline as arguments.
        this(context, readTimestamp(context), StringTools.encode(data, strings[3]));
    }

    public byte[] getData() {

        return data;
    }

    public String getText() {

        return StringTools.decode(data, strings[3]);
    }

    @Override
    public String getName() {

        return strings[0];
    }

    @Override
    public String getParametersString() {

        // Joins the labels strings[1] and strings[2] with the inherited timestamp and the text.
        // Each call decodes the whole data array again through getText.
        return strings[1] + timestamp + strings[2] + getText();
    }

    @Override
    protected void accept(final EventHandler handler) {

        ((FileInfoRequestListener) handler).handleFileInfoRequest(this);
    }

    private static final String strings[] = {
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars("")),
            decrypt(toXorChars(""))
    };

    private static char[] toXorChars(final String raw) {
        final char[] chars = raw.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 30;
        }
        return chars;
    }

    private static String decrypt(final char[] chars) {
        final char[] c = chars;
        final int i0 = c.length;
        for (int i = 0; i < i0; i++) {
            // Key values cycle 27, 89, 30, 4, 30 by position modulo five.
            c[i] = (char) (c[i] ^ (i % 5 == 0 ? 27 : (i % 5 == 1 ? 89 : (i % 5 == 2 ? 30 : (i % 5 == 3 ? 4 : 30)))));
        }
        return new String(c).intern();
    }
}
