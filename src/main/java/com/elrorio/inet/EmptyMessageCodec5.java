package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyMessageCodec5 implements PacketCodec {
  private static final String ERROR_MESSAGE;
  static {
    final char[] c_mesg = toCharArrayMasked("");
    ERROR_MESSAGE = unmaskString(c_mesg);
  }
  /**
   *
   * Returns packet type.
   *
   * @return packet type
   */
  public int getTypeId() {
    return 21;
  }

  /**
   * Returns packet class supported by formatter.
   *
   * @return packet classes
   */
  public Class[] getTypes() {
    return new Class[] {HandshakeCompleteEvent.class};
  }
  /**
   * Writes packet to binary stream.
   *
   * @throws IOException if i/o error occurs
   */
  public void write(final LimitedRequest r, final OutputStream bos)
          throws IOException {
    Assert.areEqual(r.getClass(), HandshakeCompleteEvent.class, ERROR_MESSAGE);
  }
  /**
   * Reads packet from binary stream.
   *
   * @return packet
   *
   * @throws IOException if i/o error occurs
   */
  public LimitedRequest read(final ClientSessionContext src, final InputStream in) throws IOException {
    return new HandshakeCompleteEvent(src);
  }
  private static char[] toCharArrayMasked(final String source) {
    final char[] chars = source.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 71;
    }
    return chars;
  }
  private static String unmaskString(final char[] chars) {
    for (int index = 0, total = chars.length; index < total; index++) {
      chars[index] ^= switch(index % 5) {
        case 0 -> 122;
        case 1 -> 87;
        case 2 -> 45;
        case 3 -> 110;
        default -> 71;
      };
    }
    return new String(chars).intern();
  }
}
