/*
 * A command that carries a non-negative delay value for a session. The constructor rejects
 * negative values through Assert.greaterOrEqual, with a message built from a fixed prefix and the
 * rejected value. The parameter string is another fixed prefix followed by the delay in decimal.
 * On dispatch it calls DelayRequestHandler.handleDelayRequest.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class DelayRequest extends Command {

    private final long delay;

    public DelayRequest(ClientSessionContext session, long delay) {
        super(session);
        // Zero passes. A delay of -5 fails, and its message ends with -5.
        Assert.greaterOrEqual(delay, 0L, strings[1] + delay);
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }

    @Override
    public String getName() {
        return strings[2];
    }

    @Override
    public String getParametersString() {
        return strings[0] + delay;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((DelayRequestHandler) eventHandler).handleDelayRequest(this);
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 105 : ((i % 5 == 1) ? 120 : ((i % 5 == 2) ? 113 : ((i % 5 == 3) ? 87 : 23)))));
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 23);
        }
        return chars;
    }

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
