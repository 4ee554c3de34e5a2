/*
 * Sends a searching service configuration to the manager. The constructor requires a non-null
 * configuration and keeps that reference, which getConfiguration returns. execute opens a session,
 * registers the SetSearchingServiceConfigurationMsg assembler, and sends the configuration. It
 * does not wait for a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetSearchingServiceConfigurationMsg$Assembler;
import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetSearchingServiceConfigurationTask extends ManagerTask {

    /**
     * Only the outgoing message type is registered, since nothing is awaited.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new SetSearchingServiceConfigurationMsg$Assembler()
    };

    private final SearchingServiceConfiguration configuration;

    public SetSearchingServiceConfigurationTask(EventContext eventContext, SearchingServiceConfiguration configuration) {
        super(eventContext);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Returns the same instance that was passed in, not a copy.
     */
    public SearchingServiceConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // Uses sendMessage and reads no reply, unlike the Get tasks, which call sendAndAwait.
        sendMessage(SetSearchingServiceConfigurationMsg.createOutgoing(context, configuration));
    }

}
