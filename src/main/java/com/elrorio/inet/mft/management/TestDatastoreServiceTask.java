/*
 * Sends a datastore service descriptor to be tested, in one message. The descriptor is the only
 * input and is null-checked at construction. Execute opens a session, registers the shared
 * assembler, and sends the test message, reading no reply.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class TestDatastoreServiceTask extends ManagerTask
{
    private final ServiceDescriptor descriptor;

    /**
     * Static, so every instance registers this same assembler object.
     */
    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] {
        new TestDatastoreServiceMsg$Assembler()
    };

    public TestDatastoreServiceTask(EventContext context, ServiceDescriptor descriptor)
    {
        super(context);

        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);
        sendMessage(TestDatastoreServiceMsg.createOutgoing(session, descriptor));
    }
}
