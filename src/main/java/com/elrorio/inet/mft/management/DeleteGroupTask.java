/*
 * Requests deletion of one group within a domain. Both names are checked and fixed at
 * construction. Execute opens a session, registers the shared assembler, and sends one delete
 * message without waiting for a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteGroupTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new DeleteGroupMsg$Assembler() };

    private final String domainName;
    private final String groupName;

    /**
     * Each name is checked with Assert.notNull just before it is stored, so a null domain name
     * fails before the group name is looked at.
     */
    public DeleteGroupTask(EventContext context, String domainName, String groupName)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(groupName);

        this.groupName = groupName;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(DeleteGroupMsg.createOutgoing(session, domainName, groupName));
    }
}
