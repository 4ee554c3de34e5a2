/*
 * AttributesMessage read as a UInt32 length followed by a Header; the length is stored on the
 * message with setLength after construction.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;

import java.io.IOException;
import java.io.InputStream;

public class SequencedPacket extends AttributesMessage {
  public static ProtocolMessage readFrom(InputStream i, String encoding) throws IOException {
    long length = UInt32.readValue(i);
    ProtocolMessage message = new SequencedPacket((Header) Header.readFrom(i, encoding));
    message.setLength(length);
    return message;
  }

  public SequencedPacket(Header header) {
    super(header);
  }
}
