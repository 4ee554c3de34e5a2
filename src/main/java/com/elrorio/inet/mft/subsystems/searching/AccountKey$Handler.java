/*
 * Visitor callback for account keys: AccountKey.accept calls visit and returns its result.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;

public interface AccountKey$Handler extends Visitable.VisitorBase {

        Object visit(AccountKey key) throws Visitable.VisitorException;

    }
