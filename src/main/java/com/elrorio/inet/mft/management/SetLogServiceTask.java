/*
 * Sends a log service setting to the manager. The service name, descriptor and log configuration
 * are each checked with Assert.notNull and stored at construction. execute opens a session,
 * registers the single SetLogServiceMsg assembler, and sends all three values in one message. No
 * reply is read.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.LogConfiguration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetLogServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetLogServiceTask extends ManagerTask {

    /**
     * A single entry, since only the outgoing message type is used.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new SetLogServiceMsg$Assembler()
    };

    private final String serviceName;
    private final ServiceDescriptor service;
    private final LogConfiguration logConfiguration;

    public SetLogServiceTask(EventContext eventContext, String serviceName, ServiceDescriptor service, LogConfiguration logConfiguration) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(service);
        this.service = service;
        Assert.notNull(logConfiguration);
        this.logConfiguration = logConfiguration;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // The arguments go in the order the constructor received them: name, descriptor, then log
        // configuration.
        sendMessage(SetLogServiceMsg.createOutgoing(context, serviceName, service, logConfiguration));
    }

}
