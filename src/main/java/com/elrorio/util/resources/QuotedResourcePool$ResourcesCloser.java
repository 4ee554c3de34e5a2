package com.elrorio.util.resources;

import com.elrorio.util.functor.UnaryProcedure;
import java.util.Collection;

/** Closes the resources of a collection. */
class QuotedResourcePool$ResourcesCloser extends UnaryProcedure<Collection<Resource>> {

    @Override
    public void evaluate(Collection<Resource> resources) {
        for (Resource resource : resources) {
            resource.close();
        }
    }

}
