/*
 * Asks a manager to set the syslog service of a named domain, holding the domain name and a
 * service descriptor. createOutgoing fires a GetIdRequest for the id before construction, while
 * the assembler supplies an id when it rebuilds a message from a stream. The name and parameter
 * text come from two strings decoded once at class load, and accept routes the message to its
 * handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetSyslogServiceMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;
    private static final String[] lookupStrings = new String[]{
                                                               xorDecode(toKeyChars("")),
                                                               xorDecode(toKeyChars("")),
    };

    public static SetSyslogServiceMsg createOutgoing(
            ClientSessionContext context, String domainName, ServiceDescriptor descriptor) {
        long id = new GetIdRequest(context).fire().getId();
        return new SetSyslogServiceMsg(context, id, domainName, descriptor);
    }

    public SetSyslogServiceMsg(ClientSessionContext context, long id, String domainName,
            ServiceDescriptor descriptor) {
        super(context, id);
        // Only the domain name is asserted; the descriptor is stored without a check and may be
        // null.
        Assert.notNull(domainName);
        this.domainName = domainName;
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
        // Entry 1 is the name and entry 0 the parameter prefix, the reverse of the sibling message
        // classes.
        return lookupStrings[1];
    }

    @Override
    public String getParametersString() {
        // Produces the prefix followed by the decimal id; for example, id 42 gives the prefix then
        // "42".
        return new StringBuffer()
                .append(lookupStrings[0])
                .append(id)
                .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SetSyslogServiceMsg$Handler) handler).handle(this);
    }

    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        if (keys.length == 1) {
            keys[0] ^= 0x6b;
        }
        return keys;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i)
            chars[i] ^=
                    (i % 5) == 0 ? 0x2e : (i % 5) == 1 ? 0x5a :
                    (i % 5) == 2 ? 0x40 : (i % 5) == 3 ? 0x6a : 0x6b;
        return new String(chars).intern();
    }
}
