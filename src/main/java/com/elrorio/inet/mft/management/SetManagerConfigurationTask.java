/*
 * Sends a new manager configuration. The constructor requires a non-null ManagerConfiguration and
 * keeps that reference, and getConfiguration returns it. execute opens a session, registers the
 * SetManagerConfigurationMsg assembler, and sends the configuration without awaiting a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg;
import com.elrorio.inet.mft.management.messages.SetManagerConfigurationMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetManagerConfigurationTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
            new SetManagerConfigurationMsg$Assembler()
    };

    /**
     * Holds the caller's object, so any change made to it before execute is included in what is
     * sent.
     */
    private final ManagerConfiguration configuration;

    public SetManagerConfigurationTask(EventContext eventContext, ManagerConfiguration configuration) {
        super(eventContext);
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public ManagerConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // Uses sendMessage instead of sendAndAwait, and reads no result.
        sendMessage(SetManagerConfigurationMsg.createOutgoing(context, configuration));
    }

}
