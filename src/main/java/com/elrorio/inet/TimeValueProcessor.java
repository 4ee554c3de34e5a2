package com.elrorio.inet;

import com.elrorio.inet.transfer2.TransferSession;

import java.io.IOException;

/**
 * This processor sets the mode on a TransferSession and sets the transfer session download buffer size.
 */
public final class TimeValueProcessor extends TypedProcessor {

  /**
   * This getter returns the type for the processor.
   * @return type(Class).
   */
  @Override
  public Class getType() {
    return TimeValue.class;
  }

  /**
   * This processor calls the TransferSession setMode and sends the acknowledgement.
   * @param marker the marker to process, a TimeValue.
   * @param session the transfer session to update.
   * @throws IOException if an IO error occurs.
   */
  @Override
  public void process(Marker marker, TransferSession session) throws IOException {
    checkType(marker);
    session.setMode((TimeValue) marker);
    session.send(registry);
  }
}
