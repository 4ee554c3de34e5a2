package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface ContentQuery$Visitor extends Visitable$VisitorBase {
    Object handle(ContentQuery query) throws Visitable$VisitorException;
}
