/*
 * Sends a directory monitor to be stored in one domain. The domain name and the monitor are
 * null-checked and fixed at construction. Execute opens a session, registers the one shared
 * assembler, and sends a single store message, waiting for no reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg;
import com.elrorio.inet.mft.management.messages.StoreMonitorMsg$Assembler;
import com.elrorio.inet.mft.monitor.DirectoryMonitor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class StoreMonitorTask extends ManagerTask
{
    private static final ManagerMsgAssembler[] assemblers = new ManagerMsgAssembler[] { new StoreMonitorMsg$Assembler() };

    private final String domainName;
    /**
     * Stored by reference; no copy is made before sending.
     */
    private final DirectoryMonitor monitor;

    public StoreMonitorTask(EventContext context, String domainName, DirectoryMonitor monitor)
    {
        super(context);
        Assert.notNull(domainName);

        this.domainName = domainName;

        Assert.notNull(monitor);

        this.monitor = monitor;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(StoreMonitorMsg.createOutgoing(session, domainName, monitor));
    }
}
