/*
 * Sends a password service descriptor for a named service to the manager. Both the name and the
 * descriptor must be non-null, as checked by Assert.notNull at construction. execute registers the
 * SetPasswordServiceMsg assembler on a new session and sends one message with both values; it
 * neither waits for nor stores a reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg;
import com.elrorio.inet.mft.management.messages.SetPasswordServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetPasswordServiceTask extends ManagerTask {

    /**
     * One assembler only, for the outgoing message; no reply type is registered.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new SetPasswordServiceMsg$Assembler()
    };

    private final String serviceName;
    private final ServiceDescriptor service;

    public SetPasswordServiceTask(EventContext eventContext, String serviceName, ServiceDescriptor service) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(service);
        this.service = service;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // Both fields are passed as held, so the descriptor's state at this moment is what gets
        // sent.
        sendMessage(SetPasswordServiceMsg.createOutgoing(context, serviceName, service));
    }

}
