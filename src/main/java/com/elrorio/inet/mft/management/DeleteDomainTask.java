/*
 * Sends one request to delete a named domain over a manager connection. On execute it opens a
 * session, registers the class-wide assembler array on that session, and then sends the outgoing
 * message built from the stored domain name. No reply is awaited.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg;
import com.elrorio.inet.mft.management.messages.DeleteDomainMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteDomainTask extends ManagerTask
{
    /**
     * Shared by every instance and holds only the delete-domain message assembler.
     */
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new DeleteDomainMsg$Assembler() };

    private final String domainName;

    public DeleteDomainTask(EventContext context, String domainName)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(DeleteDomainMsg.createOutgoing(session, domainName));
    }
}
