/*
 * Message codec with type code 7 for DataEvent6. The wire form is a UInt32 followed by
 * length-prefixed data bytes, and read takes them in the same order that write emits them.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamDataCodec implements MessageCodec5 {
  public int getTypeCode() {
    return 7;
  }

  public Class[] getMessageClasses() {
    return new Class[] {DataEvent6.class};
  }

  public void write(ChannelEvent message, OutputStream o) throws IOException {
    DataEvent6 event = (DataEvent6) message;
    UInt32.writeUInt32(event.getTimestamp(), o);
    LengthPrefixedIO.writeBytes(event.getData(), o);
  }

  public ChannelEvent read(ClientSessionContext session, InputStream i) throws IOException {
    // The first field, which write takes from getTimestamp, is passed to DataEvent6 as its channel
    // argument.
    long channel = UInt32.readUInt32(i);
    byte[] data = LengthPrefixedIO.readBytes(i);
    return new DataEvent6(session, channel, data);
  }
}
