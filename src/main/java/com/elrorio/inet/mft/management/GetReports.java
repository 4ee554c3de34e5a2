/*
 * Fetches the reports for a given name. execute opens a connection, registers the request and
 * reply assemblers, sends the name in a request and waits for a reports reply, whose array becomes
 * what getReports returns.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetReportsMsg;
import com.elrorio.inet.mft.management.messages.GetReportsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.ReportsMsg;
import com.elrorio.inet.mft.management.messages.ReportsMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetReports extends ManagerTask {
    private static final ManagerMsgAssembler assemblers[] = {
        new GetReportsMsg$Assembler(), new ReportsMsg$Assembler()
    };
    private final String name;
    private Report reports[];

    public GetReports(EventContext context, String name) {
        super(context);
        // A null name is caught here, at construction, rather than when the request is sent.
        Assert.notNull(name);
        this.name = name;
    }

    /**
     * Returns the stored array itself; it is null until a run completes.
     */
    public Report[] getReports() {
        return reports;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared before the connection opens, so a failed run does not expose reports from an
        // earlier one.
        reports = null;
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        ReportsMsg msg = (ReportsMsg)sendAndAwait(GetReportsMsg.createOutgoing(ctx, name), ReportsMsg.class);
        reports = msg.getReports();
    }
}
