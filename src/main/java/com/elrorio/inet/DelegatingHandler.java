/*
 * Processor for NullMarker markers. process only verifies the marker's type through checkType and
 * does nothing with the session.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer2.TransferSession;

import java.io.IOException;

public final class DelegatingHandler
  extends TypedProcessor {

  public DelegatingHandler() {
  }

  public Class getType() {
    return NullMarker.class;
  }

  public void process(Marker marker, TransferSession session) throws IOException {
    checkType(marker);
  }

}
