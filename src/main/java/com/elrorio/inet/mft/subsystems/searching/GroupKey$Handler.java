/*
 * Visitor callback invoked by GroupKey.accept, which returns whatever visit returns.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;

public interface GroupKey$Handler extends Visitable.VisitorBase {

        Object visit(GroupKey key) throws Visitable.VisitorException;

    }
