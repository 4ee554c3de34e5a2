/*
 * Lets a resource pool create resources by firing a creation request in the event context given to
 * the constructor, so the resource comes from whichever handler is bound to that request there.
 */
package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.Resource;
import com.elrorio.util.resources.ResourceDescriptor;
import com.elrorio.util.resources.ResourceFactory;
import com.elrorio.util.resources.ResourceFactory$CreationException;

class ResourceService$ResourceFactoryImpl implements ResourceFactory {

    private final EventContext context;

    public ResourceService$ResourceFactoryImpl(EventContext context) {
        this.context = context;
    }

    public Resource create(ResourceDescriptor resourceDescriptor) throws ResourceFactory$CreationException {
        try {
            // fire returns the request itself, so the resource set by the handling side is read
            // back from it. A CreateResourceRequest failure is rewrapped as the factory's own
            // exception type.
            CreateResourceRequest request = new CreateResourceRequest(context, resourceDescriptor).fire();
            return request.getResource();
        } catch (CreateResourceRequest$CreationException e) {
            throw new ResourceFactory$CreationException(e);
        }
    }
}
