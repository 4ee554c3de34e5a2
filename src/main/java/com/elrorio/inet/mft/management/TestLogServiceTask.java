/*
 * Asks the manager to test a log service described by a descriptor. The descriptor must be
 * non-null and is kept from construction. execute opens a session, registers the TestLogServiceMsg
 * assembler, and sends the descriptor. No result is read, so only an exception from execute
 * signals failure.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class TestLogServiceTask extends ManagerTask {

    /**
     * Covers only the outgoing test message; no reply type is registered.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new TestLogServiceMsg$Assembler()
    };

    private final ServiceDescriptor descriptor;

    public TestLogServiceTask(EventContext eventContext, ServiceDescriptor descriptor) {
        super(eventContext);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // The descriptor is sent as held, in its state at the time of the call.
        sendMessage(TestLogServiceMsg.createOutgoing(context, descriptor));
    }

}
