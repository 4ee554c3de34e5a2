/*
 * Converts a SetDomainParametersMsg to and from a byte stream for message type 34. store writes
 * the domain name and then the new description as two strings. restore reads them back in that
 * same order and rebuilds the message from the caller's session context and id. Both directions
 * pass the same key, which is computed once at class load by running prepareChars and then
 * xorToString over a literal.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SetDomainParametersMsg$Assembler implements ManagerMsgAssembler
{
  /**
   * Computed once when the class loads and shared by store and restore, so any change to it
   * affects writing and reading alike.
   */
  private static final String key = xorToString(prepareChars(""));

  public int getMessageType()
  {
    return 34;
  }

  public Class getMessageClass() {
    return SetDomainParametersMsg.class;
  }

  public void store(ManagerMsg msg, OutputStream out) throws IOException
  {
    SetDomainParametersMsg message = (SetDomainParametersMsg)msg;
    LengthPrefixedIO.writeString(message.getDomainName(), key, out);
    LengthPrefixedIO.writeString(message.getNewDescription(), key, out);
  }

  public ManagerMsg restore(ClientSessionContext ctx, long id, InputStream in) throws IOException
  {
    // Reads in the order store wrote; swapping these two lines would put the description into the
    // domain name.
    String domainName = LengthPrefixedIO.readString(in, key);
    String newDescription = LengthPrefixedIO.readString(in, key);
    return new SetDomainParametersMsg(ctx, id, domainName, newDescription);
  }private static char[] prepareChars(String s) { char[] chars = s.toCharArray();
    // Only a one-char array has its single char XORed here; empty and longer arrays pass through
    // unchanged.
    if (chars.length == 1) { chars[0] = ((char)(chars[0] ^ 0x22));
    }
    return chars;
  }

  private static String xorToString(char[] chars) {
    // Each char is XORed in place with one of five constants chosen by its index mod 5, so index 7
    // takes the case 2 constant.
    int i = 0; for (int j = chars.length; i < j; i++) {
      switch (i % 5) {
      case 0:
        chars[i] = ((char)(chars[i] ^ 'c'));
        break;
      case 1:
        chars[i] = ((char)(chars[i] ^ 'K'));
        break;
      case 2:
        chars[i] = ((char)(chars[i] ^ '\n'));
        break;
      case 3:
        chars[i] = ((char)(chars[i] ^ 'K'));
        break;

      default:
        chars[i] = ((char)(chars[i] ^ '"'));
      }
    }
    return new String(chars).intern();
  }
}
