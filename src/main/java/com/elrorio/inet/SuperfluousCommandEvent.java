package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class SuperfluousCommandEvent extends Command {
    private final String value;
    private static final String[] labels = new String[]{unmask(unmaskChars("")), unmask(unmaskChars(""))};

    public SuperfluousCommandEvent(ClientSessionContext context, String value) {
        super(context);
        Assert.isValidString(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String getName() {
        return labels[1];
    }

    @Override
    public String getParametersString() {
        return labels[0] + this.value;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((TransferEventHandler) handler).onSuperfluousCommand(this);
    }

    // First step of the string constant decoding: masks a single character.
    private static char[] unmaskChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            int first = 0;
            chars[first] = (char) (chars[first] ^ 0x75);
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
            target[position] = (char) (target[position] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 117 : 66) : 3) : 123) : 99));
            ++index;
        }
        return new String(buffer).intern();
    }
}
