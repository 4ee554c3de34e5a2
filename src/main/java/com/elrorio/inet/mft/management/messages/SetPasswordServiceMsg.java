/*
 * Immutable request pairing a domain name with a service descriptor under a ManagerMsg id.
 * createOutgoing fires a GetIdRequest to obtain the id and then calls the constructor, which
 * checks both payload fields with Assert.notNull. accept routes the message to a
 * SetPasswordServiceMsg$Handler. Unlike the sibling messages, getName reads texts[1] and
 * getParametersString reads texts[0]; both entries are filled once in the static initializer.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetPasswordServiceMsg extends ManagerMsg {

    /**
     * Index 1 is the name returned by getName, and index 0 is the prefix placed before the id in
     * getParametersString; this order is the reverse of the other messages.
     */
    private static final String[] texts;
    private final String domainName;
    private final ServiceDescriptor descriptor;

    public SetPasswordServiceMsg(ClientSessionContext context, long id, String domainName, ServiceDescriptor descriptor) {
        super(context, id);
        // The name is checked before the descriptor, so when both are null the first check is the
        // one that trips.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public String getName() {
        return texts[1];
    }

    @Override
    public String getParametersString() {
        StringBuilder sb = new StringBuilder();
        // Reports only the id; for id 12 the output is texts[0] followed by 12, and the domain
        // name and descriptor are omitted.
        sb.append(texts[0]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * The handler must implement SetPasswordServiceMsg$Handler, or this cast throws
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetPasswordServiceMsg$Handler) handler).handle(this);
    }

    public static SetPasswordServiceMsg createOutgoing(ClientSessionContext context, String domainName, ServiceDescriptor descriptor) {
        GetIdRequest request = new GetIdRequest(context);
        // The id comes from a GetIdRequest fired on the same context before the message exists.
        long id = request.fire().getId();
        return new SetPasswordServiceMsg(context, id, domainName, descriptor);
    }

    private static char[] toXorChars(String s) {
        char[] result = s.toCharArray();
        if (result.length == 1) {
            // Changes only a one-character input, which is XORed once more at index 0 in
            // decodeXor.
            result[0] ^= 0x47;
        }
        return result;
    }

    // Decodes a string obfuscated with a rotating XOR key.
    private static String decodeXor(char[] chars) {
        char[] result = chars;
        int length = result.length;
        // The key for each char is chosen by i % 5; index 2 uses 17 and index 7 uses 17 again. The
        // work is done in place on the passed array, and the result is interned.
        for (int i = 0; i < length; i++) {
            int toXor;
            switch (i % 5) {
                case 0:
                    toXor = 8;
                    break;
                case 1:
                    toXor = 42;
                    break;
                case 2:
                    toXor = 17;
                    break;
                case 3:
                    toXor = 22;
                    break;
                default:
                    toXor = 71;
                    break;
            }
            result[i] = (char) (result[i] ^ toXor);
        }
        return new String(result).intern();
    }

    static {
        // Runs once at class initialization, so both strings exist before any getter can read
        // them.
        texts = (new String[] {
            decodeXor(toXorChars("")), decodeXor(toXorChars(""))
        });
    }
}
