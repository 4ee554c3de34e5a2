/*
 * Encodes and decodes DataBlockEvent messages under type code 103 as an unsigned 32-bit value
 * followed by length-prefixed bytes. read and write use the same field order. The first value read
 * is passed to DataBlockEvent as its second argument.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytePayloadCodec
  implements MessageCodec5 {

  public BytePayloadCodec() {
  }

  public int getTypeCode() {
    return 103;
  }

  public Class[] getMessageClasses() {
    return (new Class[] {
      DataBlockEvent.class
    });
  }

  /**
   * Unchecked cast; any other ChannelEvent raises ClassCastException.
   */
  public void write(ChannelEvent message, OutputStream out) throws IOException {
    DataBlockEvent dataBlock = (DataBlockEvent)message;
    UInt32.writeUInt32(dataBlock.getTimestamp(), out);
    LengthPrefixedIO.writeBytes(dataBlock.getData(), out);
  }

  public ChannelEvent read(ClientSessionContext context, InputStream in) throws IOException {
    long offset = UInt32.readUInt32(in);
    byte data[] = LengthPrefixedIO.readBytes(in);
    return new DataBlockEvent(context, offset, data);
  }
}
