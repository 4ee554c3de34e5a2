package com.elrorio.inet.mft.subsystems.searching.queries;

import com.elrorio.util.Visitable$VisitorBase;
import com.elrorio.util.Visitable$VisitorException;

public interface ModificationDateRangeQuery$Visitor extends Visitable$VisitorBase {
    Object handle(ModificationDateRangeQuery query) throws Visitable$VisitorException;
}
