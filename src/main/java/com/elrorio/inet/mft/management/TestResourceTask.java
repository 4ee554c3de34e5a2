/*
 * Asks the manager to test a resource. The non-null ResourceDescriptor given at construction is
 * sent in a TestResourceMsg on a new session, after its assembler is registered. No reply is
 * awaited or stored.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

public final class TestResourceTask extends ManagerTask {

    /**
     * A single entry, for the outgoing message only.
     */
    private static final ManagerMsgAssembler[] assemblers = {
            new TestResourceMsg$Assembler()
    };

    private final ResourceDescriptor resource;

    public TestResourceTask(EventContext eventContext, ResourceDescriptor resource) {
        super(eventContext);
        Assert.notNull(resource);
        this.resource = resource;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        // Uses sendMessage, so only an exception from execute indicates failure; no outcome is
        // stored.
        sendMessage(TestResourceMsg.createOutgoing(context, resource));
    }

}
