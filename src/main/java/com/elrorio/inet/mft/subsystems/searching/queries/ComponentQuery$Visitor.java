/*
 * Visitor callback invoked by ComponentQuery.accept with the composite query itself.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable;

public interface ComponentQuery$Visitor extends Visitable.VisitorBase {
    Object handle(ComponentQuery query) throws Visitable.VisitorException;
}
