/*
 * Retrieves the security service configuration. Each run of execute clears the field, opens its
 * own connection, registers the request and reply assemblers and then blocks on a reply of the
 * configuration message class. It stores the configuration carried by that reply, so
 * getConfiguration returns null until a run completes.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.common.SecurityServiceConfiguration;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetSecurityServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SecurityServiceConfigurationMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class GetSecurityServiceConfiguration extends ManagerTask {
    /**
     * Static and shared: the request assembler comes first and the reply assembler second.
     */
    private static final ManagerMsgAssembler assemblers[] = {
        new GetSecurityServiceConfigurationMsg$Assembler(), new SecurityServiceConfigurationMsg$Assembler()
    };
    private SecurityServiceConfiguration configuration;

    public GetSecurityServiceConfiguration(EventContext context) {
        super(context);
    }

    public SecurityServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared up front so a failure in connecting, sending or waiting leaves no stale
        // configuration behind.
        configuration = null;
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        // Sends an argument-free request, then waits for this specific reply class before casting.
        SecurityServiceConfigurationMsg msg = (SecurityServiceConfigurationMsg)sendAndAwait(GetSecurityServiceConfigurationMsg.createOutgoing(ctx), SecurityServiceConfigurationMsg.class);
        configuration = msg.getConfiguration();
    }
}
