/*
 * A ChannelEvent for one numbered chunk of a transfer. The constructor copies the given slice into
 * an array the event owns, so the caller may reuse its buffer afterwards. The event name is the
 * chunk number in decimal. The parameter string combines the timestamp with a hex preview limited
 * by clamp. On dispatch the event goes to ChunkHandler.handle.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class ChunkPacket extends ChannelEvent {

    private final int number;
    private final byte[] payload;

    public ChunkPacket(ClientSessionContext session, long transferId, int number, byte[] payload, int start, int length) {
        super(session, transferId);
        this.number = number;
        // A negative length throws NegativeArraySizeException here.
        this.payload = new byte[length];
        // With start 100 and length 20, bytes 100 to 119 are copied. If start plus length runs
        // past the source buffer, arraycopy throws IndexOutOfBoundsException.
        System.arraycopy(payload, start, this.payload, 0, this.payload.length);
    }

    public int getNumber() {
        return number;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String getName() {
        return Integer.toString(number);
    }

    @Override
    public String getParametersString() {
        return strings[1] + timestamp + strings[0] + HexFormat.formatData(payload, 0, clamp(payload.length));
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((ChunkHandler) eventHandler).handle(this);
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 41 : ((i % 5 == 1) ? 94 : ((i % 5 == 2) ? 56 : ((i % 5 == 3) ? 41 : 18)))));
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 18);
        }
        return chars;
    }

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
