package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/** Sets the datastore service of a domain. */
public class SetDatastoreServiceMsg extends ManagerMsg {

    private final String domainName;
    private final ServiceDescriptor descriptor;

    public static SetDatastoreServiceMsg createOutgoing(ClientSessionContext context, String domainName, ServiceDescriptor descriptor) {
        return new SetDatastoreServiceMsg(context, new GetIdRequest(context).fire().getId(), domainName, descriptor);
    }

    public SetDatastoreServiceMsg(ClientSessionContext context, long id, String domainName, ServiceDescriptor descriptor) {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public String getDomainName() {
        return domainName;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public String getName() {
        return "SetDatastoreService";
    }

    public String getParametersString() {
        return "id=" + id;
    }

    protected void accept(EventHandler handler) {
        ((SetDatastoreServiceMsg$Handler) handler).handle(this);
    }
}
