/*
 * Holds an immutable request made of a time value, a byte payload and a boolean flag, on top of
 * the session-bound base it extends. The payload stays as raw bytes and is turned into text only
 * on demand, through StringTools.decode with an entry from the class's string table. getName and
 * getParametersString also read that table, which is filled once when the class loads, so every
 * instance shares it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class BaseDataMessage2 extends LimitedRequest {

    private final long time;
    private final byte[] payload;
    private final boolean flagged;

    protected BaseDataMessage2(ClientSessionContext clientContext, long time, byte[] payload, boolean flagged) {
        super(clientContext);
        this.time = time;
        // A null payload is rejected before it is stored, so getPayloadText and
        // getParametersString can decode it without a null check. The array is stored as given,
        // and getPayload hands out that same array.
        Assert.notNull(payload);
        this.payload = payload;
        this.flagged = flagged;
    }

    public long getTime() {
        return time;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPayloadText() {
        // Decodes again on every call, so the text follows any change made through the array
        // returned by getPayload.
        return StringTools.decode(payload, strings[5]);
    }

    public boolean isFlagged() {
        return flagged;
    }

    @Override
    public String getName() {
        return strings[4];
    }

    @Override
    public String getParametersString() {
        // Alternates labels from the string table with the context, the time, the decoded payload
        // and the flag, in that fixed order.
        return new StringBuilder()
                .append(strings[1])
                .append(context)
                .append(strings[3])
                .append(time)
                .append(strings[0])
                .append(getPayloadText())
                .append(strings[2])
                .append(flagged)
                .toString();
    }

    /**
     * A single-character input is XORed with one fixed key. Longer inputs pass through unchanged
     * to decodeString.
     */
    private static char[] prepareChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 30);
        }
        return chars;
    }

    /**
     * Each character is XORed in place with one of five key values, picked by its index modulo 5.
     * The result is then interned, so equal strings share one instance.
     */
    private static String decodeString(char[] data) {
        char[] cryptData = data;
        int length = cryptData.length;
        for (int i = 0; i < (length = length); ++i) {
            cryptData[i] = (char)(cryptData[i] ^ (i % 5 != 0 ? (i % 5 != 1 ? (i % 5 != 2 ? (i % 5 != 3 ? 30 : 101) : 119) : 117) : 48));
        }
        return new String(cryptData).intern();
    }

    /**
     * Filled during class initialization, before any instance method can read it. getName,
     * getPayloadText and getParametersString pick entries by their fixed positions in this array.
     */
    private static final String[] strings = new String[]{
            BaseDataMessage2.decodeString(BaseDataMessage2.prepareChars("")),
            BaseDataMessage2.decodeString(BaseDataMessage2.prepareChars("")),
            BaseDataMessage2.decodeString(BaseDataMessage2.prepareChars("")),
            BaseDataMessage2.decodeString(BaseDataMessage2.prepareChars("")),
            BaseDataMessage2.decodeString(BaseDataMessage2.prepareChars("")),
            BaseDataMessage2.decodeString(BaseDataMessage2.prepareChars(""))
    };
}
