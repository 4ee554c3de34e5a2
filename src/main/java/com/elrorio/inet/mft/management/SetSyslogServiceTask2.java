/*
 * Sends a syslog service descriptor for a named service to the manager. Both values are stored as
 * passed at construction. execute opens a session, registers the SetSyslogServiceMsg assembler,
 * and sends the name and descriptor in a single message. No reply is awaited or stored.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg;
import com.elrorio.inet.mft.management.messages.SetSyslogServiceMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class SetSyslogServiceTask2 extends ManagerTask {

    /**
     * Only the outgoing message type is registered.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new SetSyslogServiceMsg$Assembler()
    };

    private final String serviceName;
    private final ServiceDescriptor service;

    public SetSyslogServiceTask2(EventContext eventContext, String serviceName, ServiceDescriptor service) {
        super(eventContext);
        this.serviceName = serviceName;
        this.service = service;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // The name and descriptor are forwarded exactly as the constructor received them.
        sendMessage(SetSyslogServiceMsg.createOutgoing(context, serviceName, service));
    }

}
