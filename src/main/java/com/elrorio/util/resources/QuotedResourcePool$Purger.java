package com.elrorio.util.resources;

import com.elrorio.util.functor.UnaryPredicate;
import com.elrorio.util.functor.UnaryProcedure;
import java.util.Collection;
import java.util.Iterator;

/** Removes from a collection the resources a predicate chooses, and closes them. */
class QuotedResourcePool$Purger extends UnaryProcedure<Collection<Resource>> {

    private final UnaryPredicate<Resource> purged;

    QuotedResourcePool$Purger(UnaryPredicate<Resource> purged) {
        this.purged = purged;
    }

    @Override
    public void evaluate(Collection<Resource> resources) {
        synchronized (resources) {
            for (Iterator<Resource> i = resources.iterator(); i.hasNext();) {
                Resource resource = i.next();
                if (purged.evaluate(resource)) {
                    i.remove();
                    resource.close();
                }
            }
        }
    }

}
