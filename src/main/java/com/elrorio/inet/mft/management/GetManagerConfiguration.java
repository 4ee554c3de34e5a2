/*
 * Requests the manager configuration. execute clears any earlier result, opens a connection,
 * registers both assemblers, sends a request with no arguments and waits for a configuration
 * reply, then keeps that reply's configuration for getConfiguration, which returns null until a
 * run succeeds.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.GetManagerConfigurationMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.ManagerConfigurationMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class GetManagerConfiguration extends ManagerTask {
    /**
     * One static pair shared by all instances: request assembler first, reply assembler second.
     */
    private static final ManagerMsgAssembler assemblers[] = {
        new GetManagerConfigurationMsg$Assembler(), new ManagerConfigurationMsg$Assembler()
    };
    private ManagerConfiguration configuration;

    public GetManagerConfiguration(EventContext context) {
        super(context);
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        // Reset before any network step, so an exception below leaves null instead of an older
        // configuration.
        configuration = null;
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        ManagerConfigurationMsg msg = (ManagerConfigurationMsg)sendAndAwait(GetManagerConfigurationMsg.createOutgoing(ctx), ManagerConfigurationMsg.class);
        configuration = msg.getConfiguration();
    }
}
