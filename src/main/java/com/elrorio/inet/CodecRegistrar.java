package com.elrorio.inet;

public class CodecRegistrar extends BindingHandler {
  private static final MessageCodec5[] codecs = {
      new SessionMessageCodec(),
      new ExtendedMessageCodec(),
  };

  @Override
  public void handle(PayloadEvent2 event) {
    ClientSessionContext context = event.getPayload();
    context.bind(PayloadCommand.class, this);
    registerAll(context, codecs);
  }

  @Override
  protected void sendProbe(ClientSessionContext context, long timeout) {
    new SendTask(context, timeout, 8, strings[0], strings[1]).fire();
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
            string_char_array[0] ^= 0x42;
        return string_char_array;
    }


    /**
     * @param string_char_array String of characters to be decoded.
     * @return The decoded string.
     */
    private static String xorDecode(char[] string_char_array) {
        char[] decode_k = {120, 94, 125, 2, 66};
        for (int loop_count = string_char_array.length, i = 0; loop_count > i; i++) {
            string_char_array[i] = (char) (string_char_array[i] ^ decode_k[i % decode_k.length]);
        }
        return new String(string_char_array).intern();
    }

    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")),};
}
