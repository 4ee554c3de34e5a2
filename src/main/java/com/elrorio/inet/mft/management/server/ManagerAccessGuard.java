package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.PermissionException;

/**
 * Lets a domain have one authentication service only: a new one is refused while the domain still has a
 * service of one of the authentication classes.
 */
public class ManagerAccessGuard implements ServiceEventHandler4 {

    private final EventContext context;

    public ManagerAccessGuard(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ServiceLookupRequest.class, this);
    }

    public void handle(ServiceLookupRequest request) {
        Class[] classes = new ClassListEvent(context).dispatch().getClasses();
        if (!java.util.Arrays.asList(classes).contains(request.getServiceClass())) {
            return;
        }
        for (Class serviceClass : classes) {
            if (request.findServiceOfClass(serviceClass) != null) {
                request.setDenied(new PermissionException("A authentication service already runs in " + request.getServer()));
                return;
            }
        }
    }
}
