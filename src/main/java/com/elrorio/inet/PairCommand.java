/*
 * Command holding two strings for a client session. It renders them into a parameter string as
 * first, then second, between labels built at class load, and dispatches itself to a
 * ResultEventHandler3. The constructors take second before first, and the shorter form sets first
 * to the empty string.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PairCommand extends Command {
    private final String first;
    private final String second;
    /**
     * Index 0 is the name, index 1 comes before first and index 2 comes before second in
     * getParametersString.
     */
    private static final String[] labels = new String[]{unmask(unmaskChars("")), unmask(unmaskChars("")), unmask(unmaskChars(""))};

    public PairCommand(ClientSessionContext context, String second, String first) {
        // Each value is checked with Assert.notNull before it is stored, so neither getter ever
        // returns null.
        super(context);
        Assert.notNull(first);
        this.first = first;
        Assert.notNull(second);
        this.second = second;
    }

    public PairCommand(ClientSessionContext context, String second) {
        this(context, second, "");
    }

    public String getFirst() {
        return this.first;
    }

    public String getSecond() {
        return this.second;
    }

    @Override
    public String getName() {
        return labels[0];
    }

    @Override
    public String getParametersString() {
        return labels[1] + this.first + labels[2] + this.second;
    }

    /**
     * The handler must be a ResultEventHandler3, or the cast throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ResultEventHandler3) handler).handlePairCommand(this);
    }

    // First step of the string constant decoding: masks a single character.
    private static char[] unmaskChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            int index = 0;
            chars[index] = (char) (chars[index] ^ 0x44);
        }
        return chars;
    }

    // Second step of the string constant decoding: XORs each character with a five-value key cycle.
    private static String unmask(char[] chars) {
        int length = chars.length;
        char[] buffer = chars;
        int index = 0;
        while ((length = length) > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char) (target[position] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 68 : 86) : 96) : 117) : 55));
            ++index;
        }
        return new String(buffer).intern();
    }
}
