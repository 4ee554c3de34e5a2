/*
 * Matches domain descriptors whose name equals the owning action's trigger key. The key is read
 * again on each evaluation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

class DomainNamePredicate extends UnaryPredicate<DomainDescriptor> {

    final EditTriggerAction owner;

    DomainNamePredicate(EditTriggerAction owner) {
        this.owner = owner;
    }

    /**
     * equals is called on the descriptor name, so a null name throws NullPointerException.
     */
    @Override public boolean evaluate(DomainDescriptor descriptor) {
        return descriptor.getName().equals(EditTriggerAction.getTriggerKey(owner));
    }
}
