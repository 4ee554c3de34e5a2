/*
 * Predicate over domain descriptors that holds when a domain's name equals the owning
 * TriggerConfigurationAction's title, read afresh on every evaluation.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.functor.UnaryPredicate;

class DomainNameMatcher extends UnaryPredicate<DomainDescriptor> {
        final TriggerConfigurationAction owner;

        DomainNameMatcher(TriggerConfigurationAction owner) {
            this.owner = owner;
        }


        @Override
        public boolean evaluate(DomainDescriptor domain) {
            return domain.getName().equals(TriggerConfigurationAction.getTitle(owner));
        }

    }
