package com.elrorio.inet.mft;

import com.elrorio.util.Visitable;
import com.elrorio.util.Visitable.VisitorBase;

/**
 * VisitableNode describes element which is able to accept different visitors.
 *
 * @see Visitable
 *
 * @param <V> the visitor implements {@link VisitorBase} interface
 */
public interface VisitableNode<V extends VisitorBase> extends Visitable<V> {
}
