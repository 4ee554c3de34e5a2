package com.elrorio.inet.mft.subsystems.transport.http.uploadforms;

import com.elrorio.util.Visitable;

/**
 * A field of an upload form.
 */
public interface FormElement<V extends Visitable.VisitorBase> extends Visitable<V> {

  String getName();

  boolean isRequired();
}
