/*
 * Visitor callback invoked by ModificationDateQuery.accept with the date query.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable;

public interface ModificationDateQuery$Visitor extends Visitable.VisitorBase {
    Object handle(ModificationDateQuery query) throws Visitable.VisitorException;
}
