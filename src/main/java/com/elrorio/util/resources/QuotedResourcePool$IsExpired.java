package com.elrorio.util.resources;

import com.elrorio.util.functor.UnaryPredicate;

/** True for an expired resource. */
class QuotedResourcePool$IsExpired extends UnaryPredicate<Resource> {

    @Override
    public boolean evaluate(Resource resource) {
        return resource.isExpired();
    }

}
