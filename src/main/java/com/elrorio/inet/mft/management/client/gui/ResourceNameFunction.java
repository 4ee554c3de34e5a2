/*
 * Maps a ResourceDescriptor to its name for use wherever a UnaryFunction from descriptor to String
 * is expected. The parent passed in is stored but not read by evaluate.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.functor.UnaryFunction;
import com.elrorio.util.resources.ResourceDescriptor;

class ResourceNameFunction extends UnaryFunction<ResourceDescriptor,String> {

    final ResourceListEvent parent;

    ResourceNameFunction(ResourceListEvent parent) {
        this.parent = parent;
    }

    public String evaluate(ResourceDescriptor input) {
        return input.getName();
    }
}
