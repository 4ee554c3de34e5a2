/*
 * Sends a security service configuration to the manager. The non-null configuration given at
 * construction is kept as is and returned by getConfiguration. execute opens a session, registers
 * the SetSecurityServiceConfigurationMsg assembler, and sends the configuration in one message
 * without reading a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetSecurityServiceConfigurationTask extends ManagerTask {

    /**
     * One entry, for the outgoing message only.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new SetSecurityServiceConfigurationMsg$Assembler()
    };

    private final SecurityServiceConfiguration configuration;

    public SetSecurityServiceConfigurationTask(EventContext eventContext, SecurityServiceConfiguration configuration) {
        super(eventContext);
        // Checked with Assert.notNull here, so execute always works with the instance given at
        // construction.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // Sent with sendMessage; no response type is registered or read.
        sendMessage(SetSecurityServiceConfigurationMsg.createOutgoing(context, configuration));
    }

}
