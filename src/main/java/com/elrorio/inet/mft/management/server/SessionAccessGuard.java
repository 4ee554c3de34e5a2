package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

/**
 * Lets a domain have one account store service only: a new one is refused while the domain still has a
 * service of one of the account store classes.
 */
public class SessionAccessGuard implements ServiceEventHandler4 {

    private final EventContext context;

    public SessionAccessGuard(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ServiceLookupRequest.class, this);
    }

    public void handle(ServiceLookupRequest request) {
        Class[] classes = new ResourceDescriptorSource(context).dispatch().getClasses();
        if (!java.util.Arrays.asList(classes).contains(request.getServiceClass())) {
            return;
        }
        for (Class serviceClass : classes) {
            if (request.findServiceOfClass(serviceClass) != null) {
                request.setDenied(new PermissionException("A account store service already runs in " + request.getServer()));
                return;
            }
        }
    }
}
