/*
 * Visitor callback invoked by ModificationDateRangeQuery.accept with the range query.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable;

public interface ModificationDateRangeQuery$Visitor extends Visitable.VisitorBase {
    Object handle(ModificationDateRangeQuery query) throws Visitable.VisitorException;
}
