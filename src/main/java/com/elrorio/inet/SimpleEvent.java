/*
 * Represents a command event with no parameters: it has a fixed name and an empty parameter
 * string, and dispatches itself to a CloseHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class SimpleEvent
extends Command {
    private static final String NAME = SimpleEvent.unscrambleString(SimpleEvent.toXorChars(""));

    public SimpleEvent(ClientSessionContext clientSessionContext) {
        super(clientSessionContext);
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Always empty, because this event takes no parameters.
     */
    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * The handler is cast without a check, so any handler that is not a CloseHandler causes a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((CloseHandler)eventHandler).handleClose(this);
    }

    /**
     * A one-character input has that char XORed with 85, and input of any other length comes back
     * unchanged.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 85);
        }
        return chars;
    }

    /**
     * Overwrites each char in place, XORing it with one of five fixed values chosen by index mod
     * 5, and returns the interned string.
     */
    private static String unscrambleString(char[] chars) {
        char[] buffer = chars;
        int length = buffer.length;
        int index = 0;
        while (length > index) {
            char[] target = buffer;
            int position = index;
            target[position] = (char)(target[position] ^ switch (index % 5) {
                case 0: {
                    yield 123;
                }
                case 1: {
                    yield 23;
                }
                case 2: {
                    yield 117;
                }
                case 3: {
                    yield 94;
                }
                default: {
                    yield 85;
                }
            });
            ++index;
        }
        return new String(buffer).intern();
    }
}
