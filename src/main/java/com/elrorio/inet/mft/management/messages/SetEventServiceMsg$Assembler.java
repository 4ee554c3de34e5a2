/*
 * Writes and reads a SetEventServiceMsg for message type 135 by combining two encoders. The domain
 * name goes out as a keyed string through LengthPrefixedIO, and the ServiceDescriptor follows
 * through XmlObjectAssembler. restore mirrors that sequence, using the same key computed at class
 * load, and casts the decoded object before building the message.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetEventServiceMsg$Assembler
  implements ManagerMsgAssembler
{
  /**
   * Shared by writeString and readString, so both sides must agree on it; it is built once from
   * prepareChars and xorToString.
   */
  private static final String key = xorToString(prepareChars(""));

  public int getMessageType()
  {
    return 135;
  }

  public Class getMessageClass() {
    return SetEventServiceMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException
  {
    SetEventServiceMsg message = (SetEventServiceMsg)msg;

    // The string is written first and the descriptor second; restore depends on this order because
    // it reads the string before handing the stream to XmlObjectAssembler.
    LengthPrefixedIO.writeString(message.getDomainName(), key, out);
    XmlObjectAssembler.store(message.getDescriptor(), out);
  }

  public ManagerMsg restore(ClientSessionContext ctx, long id, InputStream in) throws IOException
  {
    String domainName = LengthPrefixedIO.readString(in, key);
    // If the decoded object is not a ServiceDescriptor, this cast throws ClassCastException.
    ServiceDescriptor descriptor = (ServiceDescriptor)XmlObjectAssembler.restore(in);
    return new SetEventServiceMsg(ctx, id, domainName, descriptor);
  }private static char[] prepareChars(String s) { char[] chars = s.toCharArray();
    // Only a single-char array is changed, with its char XORed by 'Q'; an empty array stays empty.
    if (chars.length == 1) { chars[0] = ((char)(chars[0] ^ 'Q'));
    }
    return chars;
  }

  private static String xorToString(char[] chars) {
    // Walks the array with a five-way cycle of constants; for example, index 3 uses 0x7F and index
    // 4 uses 'Q'.
    int i = 0; for (int j = chars.length; i < j; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = ((char)(chars[i] ^ '\f'));
        break;
      case 1:
        chars[i] = ((char)(chars[i] ^ 0x17));
        break;
      case 2:
        chars[i] = ((char)(chars[i] ^ '9'));
        break;
      case 3:
        chars[i] = ((char)(chars[i] ^ 0x7F));
        break;

      default:
        chars[i] = ((char)(chars[i] ^ 'Q'));
      }
    }
    return new String(chars).intern();
  }
}
