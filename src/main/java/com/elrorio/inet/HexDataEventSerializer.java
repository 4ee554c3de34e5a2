/*
 * Converts HexDataEvent messages to and from bytes, identified by type code 0xa.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes HexDataEvent messages.
 */
public class HexDataEventSerializer implements MessageCodec5 {
  public int getTypeCode() {
    return 0xa;
  }

  public Class[] getMessageClasses() {
    return new Class[] {
        HexDataEvent.class
    };
  }

  /**
   * Writes the timestamp, then the data, then the target; read must consume the fields in this
   * same order, or every later field is misparsed.
   */
  public void write(ChannelEvent message, OutputStream outputStream) throws IOException {
    HexDataEvent hexDataEvent = (HexDataEvent) message;
    UInt32.writeUInt32(hexDataEvent.getTimestamp(), outputStream);

    LengthPrefixedIO.writeBytes(hexDataEvent.getData(), outputStream);

    TokenIo2.write(hexDataEvent.getTarget(), outputStream);
  }

  public ChannelEvent read(ClientSessionContext sessionContext, InputStream inputStream)
      throws IOException {
    long timestamp = UInt32.readUInt32(inputStream);

    byte[] data = LengthPrefixedIO.readBytes(inputStream);

    FileAttributes target = TokenIo2.read(inputStream);

    // Binds the decoded event to the session it was read from.
    return new HexDataEvent(sessionContext, timestamp, data, target);
  }
}
