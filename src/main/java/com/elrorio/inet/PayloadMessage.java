package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

/**
 * Binary event carrying a message payload.
 */
public final class PayloadMessage extends BinaryEvent {

    private final byte[] payload;

    /**
     * @param context the enclosing context
     * @param header the header bytes
     * @param encrypted the encrypted flag
     * @param payload the message payload
     */
    public PayloadMessage(ClientSessionContext context, byte[] header, boolean encrypted, byte[] payload) {
        super(context, header, encrypted);
        Assert.notNull(payload);
        this.payload = payload;
    }

    /**
     * @return the message payload
     */
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String getParametersString() {
        return super.getParametersString()+separator+new HexFormat().format(payload, 0, limit(payload.length));
    }

    @Override
    protected void accept(EventHandler handler) {
        ((DataEventHandler)handler).onData(this);
    }

    private static char[] toCharMask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 26;
        }
        return chars;
    }
    private static String unmask(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++) {
            final char c = chars[i];
            chars[i] = (char)(c ^ masks[i%masks.length]);
        }//for
        return new String(chars).intern();
    }
    private static final char masks[] = {(char)77,(char)87,(char)58,(char)53,(char)26};
    private static final String separator = unmask(toCharMask(""));


}
