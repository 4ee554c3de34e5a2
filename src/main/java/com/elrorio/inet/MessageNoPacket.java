/*
 * Packet of type 3 that carries one message number held as a long. It can be read from an
 * InputStream or a ByteSource and written to an OutputStream or a BuildFlags target. Each write
 * lets the superclass write its part first and then appends the number, so both readFrom methods
 * consume only the number.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.BuildFlags;
import com.elrorio.inet.transfer.ByteSource;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageNoPacket extends AbstractMessage {
  public static final int PACKET_TYPE = 3;

  private final long messageNo;

  private static final String prefix = decode(encode(""));

  public static MessageNoPacket readFrom(InputStream stream) throws IOException {
    Assert.notNull(stream);
    // Only the number is read here; the packet type 3 comes from the constructor, not from the
    // stream.
    long msgNo = UInt32.readValue(stream);
    return new MessageNoPacket(msgNo);
  }

  public static AbstractMessage readFrom(ByteSource source) throws IOException {
    Assert.notNull(source);
    return new MessageNoPacket(source.readUnsignedInt());
  }

  public MessageNoPacket(long messageNo) {
    super(PACKET_TYPE);
    this.messageNo = messageNo;
  }

  public long getMessageNo() {
    return messageNo;
  }

  @Override
  public void writeTo(OutputStream stream) throws IOException {
    // Superclass output goes first and the number follows it, which is the layout the readFrom
    // methods read back after that part.
    super.writeTo(stream);
    UInt32.writeUInt32Checked(messageNo, stream);
  }

  @Override
  public void writeTo(BuildFlags stream) throws IOException {
    super.writeTo(stream);
    stream.writeUnsignedInt(messageNo);
  }

  @Override
  public String toString() {
    // The prefix from the decode helper is joined directly with the decimal number.
    return prefix + messageNo;
  }

  private static char[] encode(String string) {
    char[] keyChars = string.toCharArray();
    if (keyChars.length == 1) {
      keyChars[0] = (char) (keyChars[0] ^ 29);
    }

    return keyChars;
  }

  private static String decode(char[] data) {
    char[] buf = data;
    int len = data.length;

    for (int i = 0; i < (len = len); i = i + 1) {
      char ch = buf[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 16;
          break;
        case 1:
          key = 103;
          break;
        case 2:
          key = 24;
          break;
        case 3:
          key = 31;
          break;
        default:
          key = 29;
          break;
      }
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
