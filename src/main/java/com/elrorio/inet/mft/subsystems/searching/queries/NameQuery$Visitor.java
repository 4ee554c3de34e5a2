/*
 * Visitor callback invoked by NameQuery.accept with the name query.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable;

public interface NameQuery$Visitor extends Visitable.VisitorBase {
    Object handle(NameQuery query) throws Visitable.VisitorException;
}
