/*
 * Carries a FailoverServiceConfiguration with the context and id from ManagerMsg. createOutgoing
 * numbers a new message by firing a GetIdRequest. The public constructor is also used by
 * FailoverServiceConfigurationMsg$Assembler to rebuild received messages. The configuration is
 * final and never null. accept dispatches to a FailoverServiceConfigurationMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.FailoverServiceConfiguration;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class FailoverServiceConfigurationMsg extends ManagerMsg{

    private final FailoverServiceConfiguration configuration;

    /**
     * Fires a GetIdRequest and uses its id, so each outgoing message gets its id from that request
     * rather than from the caller.
     */
    public static FailoverServiceConfigurationMsg createOutgoing(ClientSessionContext context, FailoverServiceConfiguration configuration) {
        return new FailoverServiceConfigurationMsg(context, new GetIdRequest(context).fire().getId(), configuration);
    }

    /**
     * Assert.notNull runs before the assignment, so a null configuration never reaches the final
     * field.
     */
    public FailoverServiceConfigurationMsg(ClientSessionContext context, long id, FailoverServiceConfiguration configuration) {
        super(context, id);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public FailoverServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * Unchecked cast: only a FailoverServiceConfigurationMsg$Handler can be passed without a
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((FailoverServiceConfigurationMsg$Handler) eventHandler).handle(this);
    }

    /**
     * Index 1 is the name returned by getName, and index 0 is the prefix before the id.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 17;
        return chars;
    }

    /**
     * Each char is XORed with the entry for i % 5, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int n = chars.length, i = 0; n > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0: yield 99;
                case 1: yield 95;
                case 2: yield 76;
                case 3: yield 111;
                default: yield 17;
            };
        }
        return new String(chars).intern();
    }
}
