/*
 * Sends a resource descriptor to be stored in one domain. Both inputs are null-checked and final.
 * Execute opens a session, registers the one static assembler, and sends a single message built
 * from the domain name and the descriptor; no reply is read.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg;
import com.elrorio.inet.mft.management.messages.StoreResourceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public final class StoreResourceTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new StoreResourceMsg$Assembler() };

    private final String domainName;
    /**
     * Held as the caller gave it; the task does not copy it.
     */
    private final ResourceDescriptor resource;

    public StoreResourceTask(EventContext context, String domainName, ResourceDescriptor resource)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(resource);

        this.resource = resource;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(StoreResourceMsg.createOutgoing(session, domainName, resource));
    }
}
