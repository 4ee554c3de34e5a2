/*
 * Requests deletion of one monitor within a domain. Execute opens a session, registers the shared
 * assembler before building the outgoing message, and sends it once. Nothing is read back.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg;
import com.elrorio.inet.mft.management.messages.DeleteMonitorMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteMonitorTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new DeleteMonitorMsg$Assembler() };

    private final String domainName;
    private final String monitorName;

    /**
     * The domain name and monitor name each pass through Assert.notNull before they are assigned,
     * so a constructed task has both final fields set.
     */
    public DeleteMonitorTask(EventContext context, String domainName, String monitorName)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(monitorName);

        this.monitorName = monitorName;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(DeleteMonitorMsg.createOutgoing(session, domainName, monitorName));
    }
}
