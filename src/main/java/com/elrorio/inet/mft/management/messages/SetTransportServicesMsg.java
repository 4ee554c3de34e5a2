/*
 * Asks a manager to set the transport services of a named domain, carrying the domain name with
 * arrays of service descriptors and configurations. createOutgoing fires a GetIdRequest to obtain
 * an id and then constructs the message. The assembler calls the constructor directly, with an id
 * supplied by its caller. Two strings decoded once at class load supply getName and the parameter
 * prefix, and accept hands the message to its handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetTransportServicesMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor[] descriptors;
    private final Configuration[] configurations;
    private static final String[] lookupStrings = new String[]{
                                                               xorDecode(toKeyChars("")),
                                                               xorDecode(toKeyChars("")),
    };

    public static SetTransportServicesMsg createOutgoing(
            ClientSessionContext context, String domainName,
            ServiceDescriptor[] descriptors, Configuration[] configurations) {
        long id = new GetIdRequest(context).fire().getId();
        return new SetTransportServicesMsg(context, id, domainName, descriptors, configurations);
    }

    public SetTransportServicesMsg(
            ClientSessionContext context, long id, String domainName,
            ServiceDescriptor[] descriptors, Configuration[] configurations) {
        super(context, id);
        // All three values are asserted non-null, but empty arrays pass. The arrays are assigned
        // as given, not copied, so later changes by the caller show through.
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
        Assert.notNull(configurations);
        this.configurations = configurations;
    }

    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns the stored array itself, so callers share it with the message and with the
     * assembler's store.
     */
    public ServiceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public Configuration[] getConfigurations() {
        return configurations;
    }

    @Override
    public String getName() {
        return lookupStrings[0];
    }

    @Override
    public String getParametersString() {
        // Produces the entry 1 prefix followed by the decimal id; for example, id 3 gives the
        // prefix then "3".
        return new StringBuffer()
                .append(lookupStrings[1])
                .append(id)
                .toString();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((SetTransportServicesMsg$Handler) handler).handle(this);
    }

    /**
     * Only single-character strings are changed here, by XOR with 0x61.
     */
    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        if (keys.length == 1) {
            keys[0] ^= 0x61;
        }
        return keys;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i)
            chars[i] ^=
                    (i % 5) == 0 ? 0x3a : (i % 5) == 1 ? 0x09 :
                    (i % 5) == 2 ? 0x29 : (i % 5) == 3 ? 0x40 : 0x61;
        return new String(chars).intern();
    }
}
