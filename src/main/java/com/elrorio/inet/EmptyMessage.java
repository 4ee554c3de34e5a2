/*
 * Message of type 21 with no body. Both readFrom overloads only reject a null source and consume
 * nothing, and this class adds nothing to what AbstractMessage writes. toString returns one fixed
 * label.
 */
package com.elrorio.inet;

import com.elrorio.inet.transfer.ByteSource;
import com.elrorio.util.Assert;

import java.io.InputStream;

public class EmptyMessage extends AbstractMessage
{
  public static EmptyMessage readFrom(InputStream in)
  {
    Assert.notNull(in);
    return new EmptyMessage();
  }

  /**
   * Returns the wider AbstractMessage type but builds the same EmptyMessage.
   */
  public static AbstractMessage readFrom(ByteSource in)
  {
    Assert.notNull(in);
    return new EmptyMessage();
  }

  public EmptyMessage()
  {
    super(21);
  }

  public static final int TYPE_ID = 21;

  /**
   * Computed once at class load and shared by every instance.
   */
  private static final String label = xorDecode(toCharKey(""));

  public String toString()
  {
    return label;
  }

  /**
   * XOR with 0x4e applies only to a single-character key.
   */
  private static char[] toCharKey(String key) {
    char[] token = key.toCharArray();
    if(token.length == 1)
      token[0] = (char)(token[0] ^ 0x4e);
    return token;
  }

  // XOR-decodes the characters in place with a repeating five-character key.
  private static String xorDecode(char data[]) {
	  for(int i = 0, datalen = data.length; i < datalen; i++) {
          char dec_data = data[i];
          char key;
          switch(i % 5) {
          case 0: // '\0'
            key = '1';
            break;

          case 1: // '\001'
            key = '\006';
            break;

          case 2: // '\002'
            key = 'c';
            break;

          case 3: // '\003'
            key = ';';
            break;

          default:
            key = 'N';
            break;
          }
          data[i] = (char)(dec_data ^ key);
        }

        return (new String(data)).intern();
      }
}
