/*
 * Marks search keys and binds each to the visitor type its accept method takes.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.Visitable;

public interface IndexKey<V extends Visitable.VisitorBase> extends Visitable<V> { }
