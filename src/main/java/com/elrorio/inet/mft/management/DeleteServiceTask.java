/*
 * Requests deletion of a service identified by a name and a service descriptor. Unlike the other
 * delete tasks, its fields are mutable, and the constructor routes through the setters so the same
 * null checks apply to initial and later values. Execute reads the fields when it runs, so a
 * setter call made before execution changes what is sent.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage;
import com.elrorio.inet.mft.management.messages.DeleteServiceMessage$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class DeleteServiceTask extends ManagerTask
{
    private String serviceName;
    private ServiceDescriptor descriptor;

    private static final ManagerMsgAssembler [] assemblers = new ManagerMsgAssembler [] { new DeleteServiceMessage$Assembler() };

    public DeleteServiceTask(EventContext eventContext, String serviceName, ServiceDescriptor descriptor)
    {
        super(eventContext);
        setServiceName(serviceName);
        setDescriptor(descriptor);
    }

    public String getServiceName()
    {
        return serviceName;
    }

    /**
     * Rejects null through Assert.notNull before the current name is replaced.
     */
    public void setServiceName(String serviceName)
    {
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public ServiceDescriptor getDescriptor()
    {
        return descriptor;
    }

    /**
     * Applies the same check as setServiceName and keeps the descriptor by reference.
     */
    public void setDescriptor(ServiceDescriptor descriptor)
    {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    @Override
    protected void execute() throws Exception
    {
        ClientSessionContext session = openConnection();
        registerAssemblers(session, assemblers);

        sendMessage(DeleteServiceMessage.createOutgoing(session, serviceName, descriptor));
    }
}
