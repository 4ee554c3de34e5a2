/*
 * Serializes an OptionsEvent under message type code 2 as one unsigned 32-bit count. Reading
 * restores the count and attaches a new empty HashMap.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class OptionsEventCodec implements MessageCodec5 {

  public int getTypeCode() {
    return 2;
  }

  public Class[] getMessageClasses() {
    return new Class[] {OptionsEvent.class};
  }

  public void write(ChannelEvent event, OutputStream output)
    throws IOException {
    int num = ((OptionsEvent)event).getCount();
    UInt32.writeUInt32((long)num, output);
  }

  public ChannelEvent read(ClientSessionContext context, InputStream input)
    throws IOException {
    // The narrowing cast wraps values above Integer.MAX_VALUE. For example, 4294967295 becomes -1.
    int num = (int)UInt32.readUInt32(input);
    return new OptionsEvent(context, num, new HashMap());
  }
}
