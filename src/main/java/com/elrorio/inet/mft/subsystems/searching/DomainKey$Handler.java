/*
 * Visitor callback for domain keys: DomainKey.accept calls visit and returns its result.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;

public interface DomainKey$Handler extends Visitable.VisitorBase {

        Object visit(DomainKey key) throws Visitable.VisitorException;

    }
