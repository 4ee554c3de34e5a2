/*
 * A channel event that carries a FileAttributes payload along with the channel number passed to
 * ChannelEvent. Its parameter text is built from the inherited timestamp field and the payload's
 * toString. Dispatch hands the event to a StatusEventListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * This class implements a generic request with a channel number
 * and a payload.
 */
public class PayloadCommand extends ChannelEvent {

    
    /**
     * 
     * @param context Session context to route request through.
     * @param channel Channel number to operate on.
     * @param payload Payload.
     */
    public PayloadCommand(ClientSessionContext context, long channel, FileAttributes payload) {
        super(context, channel);
        Assert.notNull(payload);
        // The payload is stored by reference, so later changes to the FileAttributes object show
        // in getPayload and in the parameter text.
        this.payload = payload;
    }

    
    /**
     * 
     * @return Payload.
     */
    public FileAttributes getPayload() {
        return payload;
    }

    
    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The text is strings[2], the inherited timestamp, strings[1], then payload.toString();
        // the trailing empty literal adds nothing.
        return strings[2] + timestamp + strings[1] + payload + "";
    }

    /**
     * The handler is cast without a check, so any handler that is not a StatusEventListener raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StatusEventListener)handler).onStatus(this);
    }


    private final FileAttributes payload;

    private static final String[] strings = {
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] chars = s.toCharArray();
        // A single-char input gets 22 here and then 16 at index 0.
        if (chars.length == 1) chars[0] ^= 22;
        return chars;
    }

    private static String decryptString(char[] chars) {
        // The mask cycles by index modulo 5; for example, index 9 uses 22. The result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0: mask = 16; break;
                case 1: mask = 103; break;
                case 2: mask = 48; break;
                case 3: mask = 111; break;
                case 4: mask = 22; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
