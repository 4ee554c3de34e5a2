/*
 * Carries a security service configuration as a manager message. Outgoing messages come from
 * createOutgoing, which fires a GetIdRequest for an id before calling the constructor. Incoming
 * messages are built by the matching assembler with an id supplied by its caller. getName and
 * getParametersString use two strings built once at class load by toKeyChars and xorDecode, and
 * accept dispatches to the handler type for this message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetSecurityServiceConfigurationMsg extends ManagerMsg {

    private final SecurityServiceConfiguration configuration;
    /**
     * Built once during static initialisation: entry 0 is returned as the name, and entry 1 is the
     * prefix of the parameter text.
     */
    private static final String[] lookupStrings = new String[]{
                                                               xorDecode(toKeyChars("")),
                                                               xorDecode(toKeyChars("")),
    };

    public static SetSecurityServiceConfigurationMsg createOutgoing(
            ClientSessionContext context, SecurityServiceConfiguration configuration) {
        long id = new GetIdRequest(context).fire().getId();
        return new SetSecurityServiceConfigurationMsg(context, id, configuration);
    }

    public SetSecurityServiceConfigurationMsg(
            ClientSessionContext context, long id, SecurityServiceConfiguration configuration) {
        super(context, id);
        // Assert.notNull guards the configuration before it is kept, since the assembler's store
        // writes it as the whole payload.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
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
     * The cast throws ClassCastException when given a handler of any other type.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((SetSecurityServiceConfigurationMsg$Handler) handler).handle(this);
    }

    /**
     * Returns the characters of str; only a one-character input has its sole char XORed with 0x5e
     * first.
     */
    private static char[] toKeyChars(String str) {
        char[] keys = str.toCharArray();
        if (keys.length == 1) {
            keys[0] ^= 0x5e;
        }
        return keys;
    }

    /**
     * XORs each char in place with a key chosen by index mod 5, then interns the result; for
     * example, index 7 gives 7 % 5 = 2 and key 0x56.
     */
    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; ++i)
            chars[i] ^=
                    (i % 5) == 0 ? 0x61 : (i % 5) == 1 ? 0x23 :
                    (i % 5) == 2 ? 0x56 : (i % 5) == 3 ? 0x52 : 0x5e;
        return new String(chars).intern();
    }
}
