/*
 * Channel event carrying a sequence number and an integer index, delivered to
 * FileOperationEventHandler listeners through onFileOperation. The index is stored as passed;
 * nothing here checks it against the CODE_0 to CODE_8 constants. getParametersString interleaves
 * the first two table entries with the inherited timestamp and the index, and getName returns the
 * third.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public class ProtocolEvent extends ChannelEvent {

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_4 = 4;
    public static final int CODE_5 = 5;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;

    private final int index;

    public ProtocolEvent(ClientSessionContext session, long sequence, int index) {
        super(session, sequence);
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public String getName() {

        return strings[2];
    }

    @Override
    public String getParametersString() {

        return strings[0] + timestamp + strings[1] + index;
    }

    @Override
    protected void accept(EventHandler listener) {

        ((FileOperationEventHandler) listener).onFileOperation(this);
    }

    /**
     * Built at class load, in this order, before any event can be named.
     */
    private static final String strings[] = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

    /**
     * Only a one-character string is masked here before xorDecode masks it again; other lengths
     * pass through unchanged.
     */
    private static char[] toXorChars(String s) {

        char[] source = s.toCharArray();

        if (source.length != 1)
            return source;

        source[0] ^= 'z';

        return source;
    }

    private static String xorDecode(char[] source) {

        for (int i = 0, length = source.length; i < length; i++)
            source[i] ^= MASK.charAt(i % MASK.length());

        return new String(source).intern();
    }

    private static final String MASK = "`1`nz";
}
