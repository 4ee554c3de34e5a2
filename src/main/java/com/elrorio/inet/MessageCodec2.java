/*
 * Codec contract: names itself, lists the message classes it serves, writes a LimitedRequest to a
 * stream, and reads one back from name, params and input.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec2 {
  public String getName();

  public Class[] getMessageClasses();

  public void writeMessage(LimitedRequest message, OutputStream o) throws IOException;

  public LimitedRequest readMessage(ClientSessionContext session, byte[] name, byte[] params, InputStream input) throws IOException;
}
