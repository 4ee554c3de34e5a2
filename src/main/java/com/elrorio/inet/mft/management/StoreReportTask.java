/*
 * Sends a Report to be stored in one domain. Construction null-checks both arguments in order,
 * domain name first. Execute opens a session, registers the shared assembler on it, and sends one
 * store message built from the domain name and the report.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreReportMsg;
import com.elrorio.inet.mft.management.messages.StoreReportMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreReportTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new StoreReportMsg$Assembler() };

    private final String domainName;
    private final Report report;

    public StoreReportTask(EventContext context, String domainName, Report report)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(report);

        this.report = report;
    }

    @Override
    protected void execute() throws Exception
    {
        // The same session receives the assemblers and is then passed to createOutgoing.
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(StoreReportMsg.createOutgoing(session, domainName, report));
    }
}
