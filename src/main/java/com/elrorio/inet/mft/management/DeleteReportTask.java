/*
 * Requests deletion of one report within a domain, using the same open, register, send sequence as
 * the other delete tasks. The names cannot change after construction, so every run sends the same
 * request.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg;
import com.elrorio.inet.mft.management.messages.DeleteReportMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteReportTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new DeleteReportMsg$Assembler() };

    private final String domainName;
    private final String reportName;

    public DeleteReportTask(EventContext context, String domainName, String reportName)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(reportName);

        this.reportName = reportName;
    }

    @Override
    protected void execute() throws Exception
    {
        // The session returned here receives the assemblers and is also passed to createOutgoing,
        // so the message is built with the session the assemblers were registered on.
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(DeleteReportMsg.createOutgoing(session, domainName, reportName));
    }
}
