/*
 * Binary predicate that treats two directory entries as matching when their names are equal,
 * ignoring case.
 */
package com.elrorio.inet.mft.monitor;

import com.elrorio.util.functor.BinaryPredicate;

final class DirectoryMonitorNameComparator extends BinaryPredicate<DirectoryEntry2, DirectoryEntry2> {
    final DirectoryChangeTracker owner;

    private DirectoryMonitorNameComparator(DirectoryChangeTracker owner) {
        this.owner = owner;
    }

    /**
     * The tag argument is not used; it only selects this package-visible constructor over the
     * private one.
     */
    DirectoryMonitorNameComparator(DirectoryChangeTracker owner, PrivateAccessTag tag) {
        this(owner);
    }

    @Override
    public boolean evaluate(DirectoryEntry2 first, DirectoryEntry2 second) {
        return first.getName().equalsIgnoreCase(second.getName());
    }
}
