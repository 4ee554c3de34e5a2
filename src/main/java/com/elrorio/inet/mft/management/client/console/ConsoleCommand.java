/*
 * A named session event that carries no parameters and is delivered to ConsoleHandler's
 * onConsoleCommand callback. Its name is built once, when the class loads, by passing a literal
 * through toXorChars and then decode.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.NamedEvent;
import com.elrorio.util.event.EventHandler;

public final class ConsoleCommand extends NamedEvent
{
    /**
     * Computed once at class load and shared by every instance; intern makes equal names the same
     * String object.
     */
    private static final String name = decode(toXorChars(""));

    public ConsoleCommand(ClientSessionContext context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getParametersString()
    {
        return "";
    }

    /**
     * The handler is cast without a check, so dispatching to a handler that is not a
     * ConsoleHandler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((ConsoleHandler) handler).onConsoleCommand(this);
    }

    /**
     * Only a one-character input is changed, its char XORed with 'f'; an empty or longer string is
     * returned unchanged as a char array.
     */
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 'f';
        return chars;
    }

    /**
     * Works in place on the given array: each char is XORed with a key chosen by its position
     * modulo 5, so position 7 takes the key for remainder 2.
     */
    private static String decode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 55;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
