/*
 * Carries a sequence number and a byte block as a limited request. Its parameter text shows the
 * inherited position, the sequence, the data length and a hex dump of the data. The dump is cut to
 * the length that limit returns. Dispatch goes to a HexDataCommandHandler. The label strings come
 * from the strings table, which is built once at class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexDataCommand extends LimitedRequest {

    
    public HexDataCommand(ClientSessionContext context, long sequence, byte[] data) {
        super(context);
        this.sequence = sequence;
        Assert.notNull(data);
        // The array is stored by reference without a copy, so the caller must not change it
        // afterwards if the dump is to match.
        this.data = data;
    }

    
    public long getSequence() {
        return sequence;
    }

    
    public byte[] getData() {
        return data;
    }

    
    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // data.length is printed in full, while the hex dump covers only bytes 0 up to
        // limit(data.length), so the printed length can exceed the number of bytes dumped.
        return strings[5] + position + strings[1] + sequence + 
                strings[4] + data.length + strings[3] + 
                HexFormat.formatData(data, 0, limit(data.length))
                + strings[2];
    }

    /**
     * The handler is cast without a check, so any handler that is not a HexDataCommandHandler
     * raises ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((HexDataCommandHandler) handler).onHexDataCommand(this);
    }


    private final long sequence;
    private final byte[] data;

    private static final String[] strings = {
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey("")),
        decryptString(toCharKey(""))
    };

    private static char[] toCharKey(String s) {
        char[] chars = s.toCharArray();
        // A single-char input gets 5 here and then 14 in decryptString at index 0.
        if (chars.length == 1) chars[0] ^= 5;
        return chars;
    }

    private static String decryptString(char[] chars) {
        // The mask cycles through five values by index; for example, index 3 and index 8 both use
        // 113. The result is interned.
        for (int i = 0, length = chars.length; i < length; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0: mask = 14; break;
                case 1: mask = 111; break;
                case 2: mask = 101; break;
                case 3: mask = 113; break;
                case 4: mask = 5; break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }
}
