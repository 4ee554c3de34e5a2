/*
 * Lists the directory monitors of one named service by asking the manager. The service name is
 * fixed at construction, and execute places it in a GetDirectoryMonitorsMsg. It then waits for a
 * DirectoryMonitorsMsg and stores its monitors for getMonitors2. The order is always open
 * connection, register assemblers, send and await, then copy out the result.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.DirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg;
import com.elrorio.inet.mft.management.messages.GetDirectoryMonitorsMsg$Assembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class GetDirectoryMonitorsTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
            new GetDirectoryMonitorsMsg$Assembler(),
            new DirectoryMonitorsMsg$Assembler()
    };

    /**
     * Checked with Assert.notNull in the constructor and sent unchanged as the request argument on
     * every execute.
     */
    private final String serviceName;

    private DirectoryMonitor[] monitors;

    public GetDirectoryMonitorsTask(EventContext eventContext, String serviceName) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public DirectoryMonitor[] getMonitors2() {
        return monitors;
    }

    @Override
    protected void execute() throws Exception {
        // Nulled up front, so getMonitors2 returns null after a run that threw, not the monitors
        // of an earlier service query.
        monitors = null;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        DirectoryMonitorsMsg message = (DirectoryMonitorsMsg) sendAndAwait(GetDirectoryMonitorsMsg.createOutgoing(context, serviceName), DirectoryMonitorsMsg.class);
        monitors = message.getMonitors();
    }

}
