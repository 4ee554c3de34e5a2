package com.elrorio.inet;

import com.elrorio.inet.transfer2.TransferSession;
import com.elrorio.util.Assert;

import java.io.IOException;

public abstract class TypedProcessor {
  public static int instances;
  protected static final Marker registry = new NullMarker();

  /**
     * Returns the type this processor can handle.
     * @return the type this processor can handle.
     */
  public abstract Class getType();

  /**
     * Processes the specified <code>target</code>.
     * @param target to process.
     * @param session communication session object.
     * @throws IOException if an I/O error occurs.
     */
  public abstract void process(Marker target, TransferSession session) throws
    IOException;

  protected void checkType(Marker target) {
    Assert.areEqual(target.getClass(), getType(), typeMessage);
  }

    private static final String typeMessage = xorDecode(toXorChars(""));

    /**
     * Returns the characters of the given string; a single character is XOR-ed with the key.
     *
     * @param string the encoded string
     * @return its characters
     */
    private static char[] toXorChars(String string) {
        char[] string_char_array = string.toCharArray();
        if (string_char_array.length == 1)
            string_char_array[0] ^= 0x0B;
        return string_char_array;
    }


    /**
     * @param string_char_array String of characters to be decoded.
     * @return The decoded string.
     */
    private static String xorDecode(char[] string_char_array) {
        char[] decode_k = {11, 34, 2, 13, 11};
        for (int loop_count = string_char_array.length, i = 0; loop_count > i; i++) {
            string_char_array[i] = (char) (string_char_array[i] ^ decode_k[i % decode_k.length]);
        }
        return new String(string_char_array).intern();
    }
}
