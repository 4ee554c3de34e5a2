/*
 * Visitor callback invoked by ContentQuery.accept with the content query.
 */
package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable;

public interface ContentQuery$Visitor extends Visitable.VisitorBase {
    Object handle(ContentQuery query) throws Visitable.VisitorException;
}
