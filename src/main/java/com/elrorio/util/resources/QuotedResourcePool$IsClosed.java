package com.elrorio.util.resources;

import com.elrorio.util.functor.UnaryPredicate;

/** True for a closed resource. */
class QuotedResourcePool$IsClosed extends UnaryPredicate<Resource> {

    @Override
    public boolean evaluate(Resource resource) {
        return resource.isClosed();
    }

}
