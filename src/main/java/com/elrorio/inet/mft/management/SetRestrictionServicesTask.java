/*
 * Sends a set of restriction service descriptors for a named service. The name and the array must
 * be non-null, as checked by Assert.notNull; the entries themselves are not checked here. execute
 * opens a session, registers the SetRestrictionServicesMsg assembler, and sends the name and array
 * in one message with no reply read.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg;
import com.elrorio.inet.mft.management.messages.SetRestrictionServicesMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetRestrictionServicesTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
            new SetRestrictionServicesMsg$Assembler()
    };

    private final String serviceName;
    /**
     * Holds the caller's array itself, so elements changed after construction are sent as they
     * stand at execute time.
     */
    private final ServiceDescriptor[] services;

    public SetRestrictionServicesTask(EventContext eventContext, String serviceName, ServiceDescriptor[] services) {
        super(eventContext);
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
        Assert.notNull(services);
        this.services = services;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext context =  openConnection();
        registerAssemblers(context, assemblers);
        // No result is read back, so this task exposes no outcome beyond whether execute throws.
        sendMessage(SetRestrictionServicesMsg.createOutgoing(context, serviceName, services));
    }

}
