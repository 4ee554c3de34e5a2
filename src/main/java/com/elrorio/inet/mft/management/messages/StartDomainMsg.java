/*
 * Asks a manager to start the named domain. createOutgoing fires a GetIdRequest for a fresh id and
 * then constructs the message; the assembler calls the constructor directly when restoring. The
 * name and parameter prefix come from two strings decoded once at class load, and accept forwards
 * the message to its handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class StartDomainMsg extends ManagerMsg {

    private final String domainName;
    private static final String[] lookupStrings = new String[]{
                                                               xorDecode(toKeyChars("")),
                                                               xorDecode(toKeyChars("")),
    };

    public static StartDomainMsg createOutgoing(
            ClientSessionContext context, String domainName) {
        long id = new GetIdRequest(context).fire().getId();
        return new StartDomainMsg(context, id, domainName);
    }

    public StartDomainMsg(ClientSessionContext context, long id, String domainName) {
        super(context, id);
        // Asserted before assignment, since the assembler writes this name as the whole payload.
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    @Override
    public String getName() {
        return lookupStrings[0];
    }

    @Override
    public String getParametersString() {
        return new StringBuffer()
                .append(lookupStrings[1])
                .append(id)
                .toString();
    }

    /**
     * Throws ClassCastException for a handler that is not a StartDomainMsg$Handler.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StartDomainMsg$Handler) handler).handle(this);
    }

    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        if (keys.length == 1) {
            keys[0] ^= 0x59;
        }
        return keys;
    }

    /**
     * The index wraps every five chars; for example, index 5 gives 5 % 5 = 0 and uses 0x46.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i)
            chars[i] ^=
                    (i % 5) == 0 ? 0x46 : (i % 5) == 1 ? 0x63 :
                    (i % 5) == 2 ? 0x37 : (i % 5) == 3 ? 0x3d : 0x59;
        return new String(chars).intern();
    }
}
