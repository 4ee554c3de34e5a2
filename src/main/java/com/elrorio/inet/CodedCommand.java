/*
 * Models a command that holds an upper-cased code and an owner name for a client session, and
 * renders both into a parameter string. It dispatches itself to a ChannelEventListener. Its
 * display name and the separators in the parameter string are static labels, each built once at
 * class load by passing a constant through unmaskChars and then unmask.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class CodedCommand extends Command {
    public static final String EMPTY_ONE = "";
    public static final String EMPTY_TWO = "";
    public static final String EMPTY_THREE = "";
    public static final String EMPTY_FOUR = "";
    private final String code;
    private final String owner;
    /**
     * Built during class initialization, so every instance shares the same strings: index 2 is the
     * name, index 1 comes before the code and index 0 sits between the code and the owner in
     * getParametersString.
     */
    private static final String[] labels = new String[]{unmask(unmaskChars("")), unmask(unmaskChars("")), unmask(unmaskChars(""))};

    public CodedCommand(ClientSessionContext context, String code, String owner) {
        super(context);
        Assert.isValidString(code);
        // The validity check runs before upper-casing, so a null or invalid code fails there;
        // after it, getCode and getParametersString only ever see the upper-case form.
        this.code = code.toUpperCase();
        Assert.notNull(owner);
        this.owner = owner;
    }

    public String getCode() {
        return this.code;
    }

    public String getOwner() {
        return this.owner;
    }

    @Override
    public String getName() {
        return labels[2];
    }

    @Override
    public String getParametersString() {
        return labels[1] + this.code + labels[0] + this.owner;
    }

    /**
     * Double dispatch: the handler passed in must be a ChannelEventListener, or the cast throws
     * ClassCastException before any handling happens.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ChannelEventListener) handler).handleChannelEvent(this);
    }

    // First step of the string constant decoding: masks a single character.
    private static char[] unmaskChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            int first = 0;
            chars[first] = (char) (chars[first] ^ 0x3C);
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
            target[position] = (char) (target[position] ^ (index % 5 != 0 ? (index % 5 != 1 ? (index % 5 != 2 ? (index % 5 != 3 ? 60 : 3) : 96) : 35) : 54));
            ++index;
        }
        return new String(buffer).intern();
    }
}
