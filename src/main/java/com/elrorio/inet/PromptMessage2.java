/*
 * Packet of type 60 that holds a prompt text and a language tag, both required to be non-null. On
 * the wire each is a length-prefixed byte string, prompt first, encoded with a charset name from
 * the static table: strings[1] for the prompt and strings[0] for the tag. readFrom decodes them in
 * the same order and with the same charsets that writeTo uses after the superclass output.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PromptMessage2 extends AbstractMessage {
  public static final int PACKET_TYPE = 60;

  private final String prompt;
  private final String languageTag;

  private static final String[] strings =
          {
                  decode(toCharKey("")), decode(toCharKey("")),
                  decode(toCharKey("")), decode(toCharKey("")),
                  decode(toCharKey(""))
          };

  public static PromptMessage2 readFrom(InputStream stream) throws IOException {
    Assert.notNull(stream);
    // new String(bytes, name) throws UnsupportedEncodingException, which is an IOException, when
    // the charset name is unknown; getBytes in writeTo does the same.
    String promptString = new String(LengthPrefixedIO.readBytes(stream), strings[1]);
    String language = new String(LengthPrefixedIO.readBytes(stream), strings[0]);
    return new PromptMessage2(promptString, language);
  }

  public PromptMessage2(String promt, String languageTag) {
    super(PACKET_TYPE);
    Assert.notNull(promt);
    Assert.notNull(languageTag);
    this.prompt = promt;
    this.languageTag = languageTag;
  }

  public String getPromt() {
    return prompt;
  }

  public String getLanguageTag() {
    return languageTag;
  }

  @Override
  public void writeTo(OutputStream stream) throws IOException {
    super.writeTo(stream);
    // The order must match readFrom: prompt first, then tag, each with its own charset.
    LengthPrefixedIO.writeBytes(prompt.getBytes(strings[1]), stream);
    LengthPrefixedIO.writeBytes(languageTag.getBytes(strings[0]), stream);
  }

  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    // The text runs prefix 4, then prefix 2 and the prompt, then prefix 3 and the tag.
    buffer.append(strings[4]);
    buffer.append(strings[2]).append(prompt);
    buffer.append(strings[3]).append(languageTag).append("");
    return buffer.toString();
  }

  private static char[] toCharKey(String input) {
    char[] chars = input.toCharArray();

    if (chars.length == 1) {
      // Only a one-char input is XORed here; any other length is returned as is, and decode then
      // applies the full five-key cycle.
      chars[0] = (char) (chars[0] ^ 92);
    }

    return chars;
  }

  private static String decode(char[] data) {
    char[] buf = data;
    int len = data.length;

    for (int i = 0; i < (len = len); i = i + 1) {
      char ch = buf[i];
      int key;
      switch (i % 5) {
        case 0:
          key = 115;
          break;
        case 1:
          key = 71;
          break;
        case 2:
          key = 17;
          break;
        case 3:
          key = 23;
          break;
        default:
          key = 92;
          break;
      }
      buf[i] = (char) (ch ^ key);
    }

    return new String(buf).intern();
  }
}
