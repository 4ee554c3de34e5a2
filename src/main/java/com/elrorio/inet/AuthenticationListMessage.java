/*
 * Message of type 51 that carries a list of authentication method names and a partial-success
 * flag. writeTo lets AbstractMessage write its part first, then appends the token list and the
 * boolean. readFrom reads the same two fields in the same order. It reads no type id, so the
 * stream must already be positioned past it.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AuthenticationListMessage extends AbstractMessage
{

  /**
   * The token list must come before the boolean, matching the order writeTo emits them.
   */
  public static AuthenticationListMessage readFrom(InputStream in)
    throws IOException
  {
    Assert.notNull(in);
    String methodNames[] = TokenList.readTokens(in);
    boolean partialSuccess = BooleanValue.readBoolean(in);
    return new AuthenticationListMessage(methodNames, partialSuccess);
  }

  /**
   * The array itself is stored, not a copy, so later changes by the caller show through
   * getAuthenticationList and writeTo.
   */
  public AuthenticationListMessage(String methodNames[], boolean partialSuccess)
  {
    super(51);
    Assert.notNull(methodNames);
    authenticationList = methodNames;
    this.partialSuccess = partialSuccess;
  }

  public String[] getAuthenticationList()
  {
    return authenticationList;
  }

  public boolean partialSuccess()
  {
    return partialSuccess;
  }

  public void writeTo(OutputStream out)
    throws IOException
  {
    super.writeTo(out);
    TokenList.writeTokens(authenticationList, out);
    BooleanValue.writeBoolean(partialSuccess, out);
  }

  /**
   * Matches the value passed to super in the constructor.
   */
  public static final int TYPE_ID = 51;
  private final String authenticationList[];
  private final boolean partialSuccess;

  /**
   * The array is wrapped in a TokenList only for formatting. The three labels come first, before
   * the list and before the flag.
   */
  public String toString()
  {
    StringBuffer sb;
    sb = new StringBuffer();
    sb.append(strings[0]);
    sb.append(strings[1]).append(new TokenList(authenticationList));
    sb.append(strings[2]).append(partialSuccess);
    return sb.toString();
  }

  private static final String strings[] = {
    xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey(""))
  };

  /**
   * XOR with 0x15 applies only to a single-character key.
   */
  private static char[] toCharKey(String key) {
	    char[] token = key.toCharArray();
	    if(token.length == 1)
	      token[0] = (char)(token[0] ^ 0x15);
	    return token;
	  }

	  // XOR-decodes the characters in place with a repeating five-character key.
	  private static String xorDecode(char data[]) {
		  for(int i = 0, datalen = data.length; i < datalen; i++) {
	        char dec_data = data[i];
	        char key;
	        switch(i % 5) {
	        case 0: // '\0'
	          key = '\026';
	          break;

	        case 1: // '\001'
	          key = 'O';
	          break;

	        case 2: // '\002'
	          key = 'T';
	          break;

	        case 3: // '\003'
	          key = 'e';
	          break;

	        default:
	          key = '\025';
	          break;
	        }
	        data[i] = (char)(dec_data ^ key);
	      }

	      // Interned so equal labels share one instance.
	      return (new String(data)).intern();
	    }
}
