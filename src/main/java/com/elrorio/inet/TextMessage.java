package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Channel event carrying a text message.
 */
public class TextMessage extends ChannelEvent {

    private final byte[] data;

    /**
     * @param context the enclosing context
     * @param actualLength the value handed to the channel event
     * @param data the message data
     */
    public TextMessage(ClientSessionContext context, long actualLength, byte[] data) {
        super(context, actualLength);
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Convenience constructor 
     * @param context the enclosing context
     * @param text the message string
     */
    public TextMessage(ClientSessionContext context, String text) {
        this(context, readTimestamp(context), StringTools.encode(text, strings[0]));
    }

    /**
     * @return the message data
     */
    public byte[] getData() {
        return data;
    }

    /**
     * @return the message string
     */
    public String getText() {
        return StringTools.decode(data, strings[0]);
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[2]+timestamp+strings[3] + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((MessageListener3) handler).onMessage(this);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 82;
        }
        return chars;
    }
    private static String xorDecode(char[] chars) {
        for (int i=0, len=chars.length; i<len; i++) {
            final char c = chars[i];
            chars[i] = (char)(c ^ xorKeys[i%xorKeys.length]);
        }//for
        return new String(chars).intern();
    }
    private static final char xorKeys[] = {(char)113,(char)6,(char)28,(char)58,(char)82};
    private static final String strings[] = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };


}
