/*
 * Requests deletion of one resource within a domain. The constructor fixes both names after null
 * checks. Execute opens a session, registers the one shared assembler, and sends the delete
 * message without awaiting a response.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg;
import com.elrorio.inet.mft.management.messages.DeleteResourceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteResourceTask extends ManagerTask
{
    /**
     * Static and created once, so every task instance registers this same assembler object on its
     * own session.
     */
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new DeleteResourceMsg$Assembler() };

    private final String domainName;
    private final String resourceName;

    public DeleteResourceTask(EventContext context, String domainName, String resourceName)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(resourceName);

        this.resourceName = resourceName;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(DeleteResourceMsg.createOutgoing(session, domainName, resourceName));
    }
}
