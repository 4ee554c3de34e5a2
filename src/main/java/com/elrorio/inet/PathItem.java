/*
 * Protocol message of type 15 that carries one path string. readFrom reads a 32-bit value, then a
 * length-prefixed string in the given encoding, and stores the first value through setLength.
 * writeTo emits the superclass part and then the string. accept dispatches to the RecordVisitor
 * overload for PathItem and returns that result.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathItem extends ProtocolMessage
    implements MessageVisitor
{

  public static final int TYPE_ID = 15;

  /**
   * The first value goes to setLength, not into the string; the string is read with its own length
   * prefix.
   */
  public static ProtocolMessage readFrom(InputStream in, String encoding)
    throws IOException
  {
    long length = UInt32.readValue(in);
    return new PathItem(length, LengthPrefixedIO.readString(in, encoding));
  }

  /**
   * Private, so only readFrom can supply a length explicitly.
   */
  private PathItem(long length, String token)
  {
    this(token);
    setLength(length);
  }

  /**
   * A null path is rejected before it is stored.
   */
  public PathItem(String token)
  {
    super(15);
    Assert.notNull(token);
    path = token;
  }

  public String getPath()
  {
    return path;
  }

  public void writeTo(OutputStream out, String encoding)
    throws IOException
  {
    super.writeTo(out, encoding);
    LengthPrefixedIO.writeString(path, encoding, out);
  }

  /**
   * A null visitor is rejected before dispatch.
   */
  public ProtocolMessage accept(RecordVisitor visitor)
    throws IOException
  {
    Assert.notNull(visitor);
    return visitor.visit(this);
  }

  /**
   * Label placed before the path in toString.
   */
  private static final String prefix = xorDecode(toCharKey(""));

  public String toString()
  {
    return (new StringBuilder()).append(prefix).append(path).toString();
  }

  /**
   * XOR with 0x7d applies only to a single-character key.
   */
  private static char[] toCharKey(String key) {
    char[] token = key.toCharArray();
    if(token.length == 1)
      token[0] = (char)(token[0] ^ 0x7d);
    return token;
  }

  // XOR-decodes the characters in place with a repeating five-character key.
  private static String xorDecode(char data[]) {
	  for(int i = 0, datalen = data.length; i < datalen; i++) {
          char dec_data = data[i];
          char key;
          switch(i % 5) {
          case 0: // '\0'
            key = 'Y';
            break;

          case 1: // '\001'
            key = ' ';
            break;

          case 2: // '\002'
            key = '.';
            break;

          case 3: // '\003'
            key = 'R';
            break;

          default:
            key = '}';
            break;
          }
          data[i] = (char)(dec_data ^ key);
        }

        return (new String(data)).intern();
      }
  
  private final String path;
}
