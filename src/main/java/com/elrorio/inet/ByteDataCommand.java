/*
 * Wraps a byte array as a limited request and derives its text form by decoding those bytes with
 * strings[0] as the encoding. The text constructor encodes with that same strings[0] value, so the
 * two constructors and getText share one setting. The parameter string joins the inherited
 * position with the decoded text. Dispatch hands the command to a NotificationListener.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class ByteDataCommand extends LimitedRequest {

    
    public ByteDataCommand(ClientSessionContext context, byte[] data) {
        super(context);
        // The array is kept as given, not copied, so later changes by the caller show through
        // getData and getText.
        Assert.notNull(data);
        this.data = data;
    }

    
    public ByteDataCommand(ClientSessionContext context, String text) {
        this(context, StringTools.encode(text, strings[0]));
    }


    public byte[] getData() {
        return data;
    }

    
    public String getText() {
        // Decodes again on each call, building a new String from the array's current contents.
        return StringTools.decode(data, strings[0]);
    }

    
    @Override
    public String getName() {
        return strings[3];
    }

    @Override
    public String getParametersString() {
        // The result is strings[1], then the position field inherited from LimitedRequest, then
        // strings[2], then the decoded text.
        return strings[1] + position + strings[2] +
                getText();
    }

    /**
     * The handler is cast without a check, so dispatching to any handler that is not a
     * NotificationListener raises ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NotificationListener)handler).onNotify(this);
    }


    private final byte[] data;

    private static final String[] strings = {
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] chars = s.toCharArray();
        // A one-char input is XOR-ed with 71 here and then with 8 in decryptString, so index 0
        // gets a different combined mask than in longer inputs.
        if (chars.length == 1) chars[0] ^= 71;
        return chars;
    }

    private static String decryptString(char[] chars) {
        // Each char is XOR-ed with a mask chosen by its index modulo 5; for example, index 7 gives
        // 7 % 5 = 2 and mask 25. intern() makes equal results share one instance.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0: mask = 8; break;
                case 1: mask = 62; break;
                case 2: mask = 25; break;
                case 3: mask = 113; break;
                case 4: mask = 71; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
