/*
 * Carries a byte range, given as an offset plus a non-negative length, as an event on a
 * ClientSessionContext. Dispatch delivers it to PacketListener handlers through onWindowAdjust,
 * and getParametersString renders the inherited position together with the offset and length. The
 * fixed strings supply the assertion message, the event name and the separators used in the
 * parameter text.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ByteRangeEvent
  extends LimitedRequest
{
  private final long offset;
  private final long length;
    /**
     * These are initialised with the class and indexed by the constructor, getName and
     * getParametersString.
     */
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), };

  public ByteRangeEvent(ClientSessionContext context, long offset, long length)
  {
    super(context);
    this.offset = offset;
        // A length of zero is accepted and a negative length fails the assertion. The offset is
        // not checked at all.
        Assert.greaterOrEqual(length, 0L, strings[3]);
    this.length = length;
  }

  public long getOffset()
  {
    return offset;
  }

  public long getLength()
  {
    return length;
  }

  @Override
  public String getName()
  {
    return strings[4];
  }

  @Override
  public String getParametersString()
  {
        // The result is built as strings[2], position, strings[0], offset, strings[1], length, in
        // that order. For example, position 0, offset 100 and length 50 yield the three numbers in
        // that sequence with the separators between them.
        return strings[2] + position + strings[0] + offset + strings[1] +
               length;
  }

  /**
   * Every handler reached by this event must be a PacketListener, because any other type raises
   * ClassCastException here.
   */
  @Override
  protected void accept(EventHandler handler)
  {
    ( (PacketListener)handler ).onWindowAdjust(this);
  }

    /**
     * Returns the characters of the given string; a single character is XOR-ed with the key.
     *
     * @param string the encoded string
     * @return its characters
     */
    private static char[] toXorChars(String string) {
        char[] string_char_array = string.toCharArray();
        if (string_char_array.length == 1)
            string_char_array[0] ^= 0x7C;
        return string_char_array;
    }


    /**
     * @param string_char_array String of characters to be decoded.
     * @return The decoded string.
     */
    private static String xorDecode(char[] string_char_array) {
        char[] decode_k = {55, 45, 75, 71, 124};
        for (int loop_count = string_char_array.length, i = 0; loop_count > i; i++) {
            string_char_array[i] = (char) (string_char_array[i] ^ decode_k[i % decode_k.length]);
        }
        return new String(string_char_array).intern();
    }
}
