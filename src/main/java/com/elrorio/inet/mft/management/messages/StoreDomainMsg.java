/*
 * Carries a request to store a domain, described entirely by one DomainDescriptor. createOutgoing
 * obtains a new id from a GetIdRequest fired on the context before building the message, while the
 * assembler uses the public constructor with an id it is given. accept forwards to a
 * StoreDomainMsg$Handler, and the name and parameter strings come from a static two-entry table.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StoreDomainMsg
    extends ManagerMsg {

    private final DomainDescriptor descriptor;

    public static StoreDomainMsg createOutgoing(ClientSessionContext context, DomainDescriptor descriptor) {
        return new StoreDomainMsg(context, new GetIdRequest(context).fire().getId(), descriptor);
    }

    public StoreDomainMsg(ClientSessionContext context, long id, DomainDescriptor descriptor) {
        super(context, id);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public DomainDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String getName() {
        // Unlike the sibling messages, the name comes from entry 0 and the parameter prefix from
        // entry 1.
        return lookupStrings[0];
    }

    @Override
    public String getParametersString() {
        return lookupStrings[1] + id;
    }

    /**
     * The handler must implement StoreDomainMsg$Handler; any other EventHandler fails the cast
     * with ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StoreDomainMsg$Handler) handler).handle(this);
    }

    private static final String[] lookupStrings = new String[] {
        decodeString(prepareChars("")), decodeString(prepareChars(""))
    };

    // Single-character constants get an extra mask before decoding
    private static char[] prepareChars(String s) {
        // The mask applies only to arrays of exactly one element, and every other length passes
        // through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x71;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant with a repeating five-value key
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 75;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
