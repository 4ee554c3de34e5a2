/*
 * Pushes transport service settings to the manager. The constructor checks and keeps a name, an
 * array of service descriptors and an array of configurations, and execute opens a connection,
 * registers the single request assembler and sends one message built from all three. No reply is
 * awaited, so the task keeps no result.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg;
import com.elrorio.inet.mft.management.messages.SetTransportServicesMsg$Assembler;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

public final class SetTransportServices extends ManagerTask {
    /**
     * Only the request assembler is needed, because execute sends without waiting for a reply.
     */
    private static final ManagerMsgAssembler assemblers[] = {
        new SetTransportServicesMsg$Assembler()
    };
    private final String name;
    private final ServiceDescriptor services[];
    private final Configuration configurations[];

    public SetTransportServices(EventContext context, String name, ServiceDescriptor services[], Configuration configs[]) {
        super(context);
        Assert.notNull(name);
        this.name = name;
        // Only the arrays are checked for null; their elements are not inspected here.
        Assert.notNull(services);
        this.services = services;
        Assert.notNull(configs);
        configurations = configs;
    }

    @Override
    protected void execute() throws Exception {
        ClientSessionContext ctx = openConnection();
        registerAssemblers(ctx, assemblers);
        // sendMessage is used rather than sendAndAwait, so execute returns without reading any
        // answer.
        sendMessage(SetTransportServicesMsg.createOutgoing(ctx, name, services, configurations));
    }
}
