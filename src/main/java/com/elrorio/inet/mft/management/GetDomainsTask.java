/*
 * Reads the domain descriptors from the manager. execute registers the GetDomainsMsg and
 * DomainsMsg assemblers on a freshly opened session and sends the request. It waits for a
 * DomainsMsg and keeps that message's descriptor array, which getDomains returns.
 */
package com.elrorio.inet.mft.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.messages.DomainsMsg;
import com.elrorio.inet.mft.management.messages.DomainsMsg$Assembler;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg;
import com.elrorio.inet.mft.management.messages.GetDomainsMsg$Assembler;
import com.elrorio.util.event.EventContext;

public final class GetDomainsTask extends ManagerTask {

    private static final ManagerMsgAssembler[] assemblers = {
            new GetDomainsMsg$Assembler(),
            new DomainsMsg$Assembler()
    };

    private DomainDescriptor[] domains;

    public GetDomainsTask(EventContext eventContext) {
        super(eventContext);
    }

    public DomainDescriptor[] getDomains() {
        return domains;
    }

    @Override
    protected void execute() throws Exception {
        // Cleared first, so getDomains is null both before the first run and after a run that
        // failed.
        domains = null;
        ClientSessionContext context = openConnection();
        registerAssemblers(context, assemblers);
        DomainsMsg message = (DomainsMsg) sendAndAwait(GetDomainsMsg.createOutgoing(context), DomainsMsg.class);
        // The reply calls them descriptors; this task stores them as its domains.
        domains = message.getDescriptors();
    }

}
