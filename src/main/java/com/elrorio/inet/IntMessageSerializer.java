package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntMessageSerializer implements MessageCodec5 {

  private static final int TypeCode = 0x01;

  public int getTypeCode() {
    return TypeCode;
  }

  public Class[] getMessageClasses() {
    return new Class[]{CountEvent.class};
  }

  public void write(ChannelEvent message, OutputStream out) throws IOException {
    CountEvent event = (CountEvent) message;
    UInt32.writeUInt32((long) event.getCount(), out);
  }

  public ChannelEvent read(ClientSessionContext context, InputStream in) throws IOException {
    return new CountEvent(context, (int) UInt32.readUInt32(in));
  }
}
