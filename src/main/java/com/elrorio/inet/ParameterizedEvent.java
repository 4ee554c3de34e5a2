/*
 * Represents a command event that carries one string parameter. It reports a fixed name and a
 * parameter string made of a fixed prefix followed by that parameter, and dispatches itself to a
 * ParameterizedEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ParameterizedEvent
extends Command {
    public static final String NAME = ParameterizedEvent.unscrambleString(ParameterizedEvent.toXorChars(""));
    public static final String PARAMETER_PREFIX = ParameterizedEvent.unscrambleString(ParameterizedEvent.toXorChars(""));
    private final String parameter;
    private static final String[] messages = new String[]{ParameterizedEvent.unscrambleString(ParameterizedEvent.toXorChars("")), ParameterizedEvent.unscrambleString(ParameterizedEvent.toXorChars(""))};

    /**
     * The session context goes to Command, and the parameter must pass Assert.isValidString before
     * it is stored.
     */
    public ParameterizedEvent(ClientSessionContext clientSessionContext, String parameter) {
        super(clientSessionContext);
        Assert.isValidString(parameter);
        this.parameter = parameter;
    }

    public String getParameter() {
        return this.parameter;
    }

    @Override
    public String getName() {
        return messages[0];
    }

    /**
     * The prefix from messages[1] is joined directly to the parameter; no separator is added here.
     */
    @Override
    public String getParametersString() {
        return messages[1] + this.parameter;
    }

    /**
     * The handler is cast without a check, so any handler that is not a ParameterizedEventHandler
     * causes a ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((ParameterizedEventHandler)eventHandler).handleResult(this);
    }

    /**
     * A one-character input has that char XORed with 92, and input of any other length comes back
     * unchanged.
     */
    private static char[] toXorChars(String source) {
        char[] chars = source.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 92);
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
                    yield 125;
                }
                case 1: {
                    yield 127;
                }
                case 2: {
                    yield 103;
                }
                case 3: {
                    yield 61;
                }
                default: {
                    yield 92;
                }
            });
            ++index;
        }
        return new String(buffer).intern();
    }
}
