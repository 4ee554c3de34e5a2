package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class InteractiveMethodCodec 
    implements MessageCodec2
{
    public InteractiveMethodCodec()
    {
    }

    public String getName()
    {
    	return strings[0];
    }

    public Class[] getMessageClasses()
    {
    	return (new Class[] {
    		AuthenticationRequest.class
    	});
    }
  
    public void writeMessage(LimitedRequest message, OutputStream out)
      throws IOException
    {
      Assert.areEqual(message.getClass(), AuthenticationRequest.class, strings[1]);
    }

    public LimitedRequest readMessage(ClientSessionContext context, byte contents[], byte payload[], InputStream stream)
      throws IOException
    {
      return new AuthenticationRequest(context, contents, payload);
    }

	private static final String strings[] = {
		  xorDecode(toCharKey("")), xorDecode(toCharKey(""))
		};

	private static char[] toCharKey(String key) {
	  char[] token = key.toCharArray();
	  if(token.length == 1)
	    token[0] = (char)(token[0] ^ 0x61);
	  return token;
	}

	// XOR-decodes the characters in place with a repeating five-character key.
	private static String xorDecode(char data[]) {
		for(int i = 0, datalen = data.length; i < datalen; i++) {
	      char dec_data = data[i];
	      char key;
	      switch(i % 5) {
	      case 0: // '\0'
	        key = 'B';
	        break;

	      case 1: // '\001'
	        key = 'P';
	        break;

	      case 2: // '\002'
	        key = 'G';
	        break;

	      case 3: // '\003'
	        key = 'o';
	        break;

	      default:
	        key = 'a';
	        break;
	      }
	      data[i] = (char)(dec_data ^ key);
	    }

	    return (new String(data)).intern();
	  }
}
