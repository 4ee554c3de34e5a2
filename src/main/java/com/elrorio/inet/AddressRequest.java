/*
 * A command that carries one transport address for a client session. It exposes the address and
 * reports a name and a parameter string, which is a fixed prefix plus the address as formatted by
 * AddressFormatter. On dispatch it hands itself to a FrameEventHandler. If formatting throws
 * ClientException, the parameter string falls back to the address's own toString, so building the
 * display text does not fail on that exception.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.net.TransportAddress;

public final class AddressRequest extends Command {

    private final TransportAddress address;

    public AddressRequest(ClientSessionContext session, TransportAddress address) {
        super(session);
        // The address must be non-null, because both branches of getParametersString use it
        // without a null check.
        Assert.notNull(address);
        this.address = address;
    }

    public TransportAddress getAddress() {
        return address;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        try {
            return strings[0] + new AddressFormatter().formatAddress(address);
        } catch (ClientException e) {
            return strings[0] + address.toString();
        }
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((FrameEventHandler) eventHandler).handleFrame(this);
    }

    /**
     * Each char is XORed in place with a key that repeats every five positions, and the result is
     * interned.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            chars[i] = (char)(chars[i] ^ ((i % 5 == 0) ? 68 : ((i % 5 == 1) ? 119 : ((i % 5 == 2) ? 15 : ((i % 5 == 3) ? 20 : 27)))));
        }

        return new String(chars).intern();
    }

    private static char[] toXorChars(String key) {
        char[] chars = key.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 27);
        }
        return chars;
    }

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars(""))};
}
