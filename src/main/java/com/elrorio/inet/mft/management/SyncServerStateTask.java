/*
 * Sends a server-state synchronisation request for one domain, carrying a manager configuration
 * and a force flag. The configuration and domain name are null-checked at construction. Execute
 * opens a session, registers the shared assembler, and sends one message built from all three
 * values without waiting for a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg;
import com.elrorio.inet.mft.management.messages.SyncServerStateMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SyncServerStateTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new SyncServerStateMsg$Assembler() };

    private final ManagerConfiguration configuration;
    private final String domainName;
    private final boolean force;

    public SyncServerStateTask(EventContext context, ManagerConfiguration configuration, String domainName,
                               boolean force)
    {
        super(context);

        Assert.notNull(configuration);
        this.configuration = configuration;

        Assert.notNull(domainName);
        this.domainName = domainName;

        // A primitive flag cannot be null, so it is not checked; it is passed unchanged to
        // createOutgoing.
        this.force = force;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(SyncServerStateMsg.createOutgoing(session, configuration, domainName, force));
    }
}
