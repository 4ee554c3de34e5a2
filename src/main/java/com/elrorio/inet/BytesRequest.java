/*
 * A LimitedRequest that carries a byte array for a session. Its parameter string shows the current
 * position and a hex preview of at most MAX_PREVIEW bytes. On dispatch it calls
 * ChannelEventHandler.onEvent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class BytesRequest extends LimitedRequest {

    private final byte[] data;

    public BytesRequest(ClientSessionContext session, byte[] data) {
        super(session);
        // A null array is rejected here, so getParametersString can read data.length safely.
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        // The preview is cut by limit. A 25-byte array shows bytes 0 to 9 in hex, while a 4-byte
        // array shows all 4.
        return strings[1] + position + strings[0] + HexFormat.formatData(data, 0, limit(data.length));
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ChannelEventHandler) eventHandler).onEvent(this);
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 52 : ((i % 5 == 1) ? 80 : ((i % 5 == 2) ? 36 : ((i % 5 == 3) ? 58 : 106)))));
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 106);
        }
        return chars;
    }

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
