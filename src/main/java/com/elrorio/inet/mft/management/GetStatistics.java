/*
 * Fetches statistics for a given name. The constructor null-checks the name, and execute opens a
 * connection, registers both assemblers, sends the name and waits for a statistics reply. The
 * reply's statistics become the value of getStatistics.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg;
import com.elrorio.inet.mft.management.messages.GetStatisticsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.StatisticsMsg;
import com.elrorio.inet.mft.management.messages.StatisticsMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetStatistics extends ManagerTask {
    /**
     * Request and reply assemblers, kept once for all instances.
     */
    private static final ManagerMsgAssembler assemblers[] = {
        new GetStatisticsMsg$Assembler(), new StatisticsMsg$Assembler()
    };
    private final String name;
    private Statistics statistics;

    public GetStatistics(EventContext context, String name) {
        super(context);
        // The name is checked when the task is built, not when execute runs.
        Assert.notNull(name);
        this.name = name;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    @Override
    protected void execute() throws Exception {
        // Reset first, so getStatistics is null while a run is under way or if it throws.
        statistics = null;
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        StatisticsMsg msg = (StatisticsMsg)sendAndAwait(GetStatisticsMsg.createOutgoing(ctx, name), StatisticsMsg.class);
        statistics = msg.getStatistics();
    }
}
