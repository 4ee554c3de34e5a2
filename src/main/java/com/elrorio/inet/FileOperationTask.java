package com.elrorio.inet;

public class FileOperationTask extends ExchangeTask {

  public static final String sourceName =
  // @formatter:off
      xorDecode(toXorChars(""));
  // @formatter:on

  public FileOperationTask() {
    super();
  }

  public FileOperationTask(FileOperationTask task) {
    super(task);
  }

  @Override
  public Object clone() {
    return new FileOperationTask(this);
  }

  @Override
  protected void execute() throws Exception {
    AbstractMessage request = createRequest();
    channel.send(request);
    checkResponse(readResponse());
  }

  private AbstractMessage createRequest() {
    return new UserAuthRequest(connection.getUser(), target, sourceName,
                               new byte[0]);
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
            string_char_array[0] ^= 0x6D;
        return string_char_array;
    }


    /**
     * @param string_char_array String of characters to be decoded.
     * @return The decoded string.
     */
    private static String xorDecode(char[] string_char_array) {
        char[] decode_k = {71, 11, 121, 76, 109};
        for (int loop_count = string_char_array.length, i = 0; loop_count > i; i++) {
            string_char_array[i] = (char) (string_char_array[i] ^ decode_k[i % decode_k.length]);
        }
        return new String(string_char_array).intern();
    }
}
