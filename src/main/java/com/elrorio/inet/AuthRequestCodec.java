package com.elrorio.inet;

import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AuthRequestCodec implements PacketCodec {

  private final Map handlersByKey = new HashMap();

  private static final String[] messages = new String[]{
  	decodeXor(toXorChars("")), decodeXor(toXorChars(""))
  };

  public AuthRequestCodec() {

    super();
  }


  public AuthRequestCodec(MessageCodec2[] handlers) {

    this();
    for (int i = 0; i < handlers.length; i++) {
      register(handlers[i]);
    }
  }


  public void register(MessageCodec2 handler) {

    handlersByKey.put(handler.getName(), handler);
    Class types[] = handler.getMessageClasses();
    for (int i = 0; i < types.length; i++) {
      handlersByKey.put(types[i], handler);
    }
  }


  public void unregister(MessageCodec2 handler) {

    handlersByKey.remove(handler.getName());
    Class types[] = handler.getMessageClasses();
    for (int i = 0; i < types.length; i++) {
      handlersByKey.remove(types[i]);
    }
  }


  public int getTypeId() {

    return 50;
  }


  public Class[] getTypes() {

    Collection collection = handlersByKey.keySet();
    List types = new ArrayList();
    for (Iterator i = collection.iterator(); i.hasNext();) {
      Object item = i.next();
      if (item instanceof Class) {
        types.add(item);
      }
    }
    return (Class[]) types.toArray(new Class[types.size()]);
  }


  public void write(LimitedRequest message, OutputStream stream) throws IOException {

    TripleBytesCommand frame = (TripleBytesCommand) message;
    LengthPrefixedIO.writeBytes(frame.getFirstBytes(), stream);
    LengthPrefixedIO.writeBytes(frame.getSecondBytes(), stream);
    LengthPrefixedIO.writeBytes(frame.getThirdBytes(), stream);

    MessageCodec2 handler = (MessageCodec2) handlersByKey.get(frame.getThird());
    if (handler == null) {
      throw new IOException(messages[0]);
    }
    handler.writeMessage(message, stream);
  }


  public LimitedRequest read(ClientSessionContext ctx, InputStream stream)
  throws IOException {

    byte[] firstBytes = LengthPrefixedIO.readBytes(stream);
    byte[] secondBytes = LengthPrefixedIO.readBytes(stream);
    byte[] thirdBytes = LengthPrefixedIO.readBytes(stream);
    MessageCodec2 handler = (MessageCodec2) handlersByKey.get(
    	StringTools.decode(thirdBytes, messages[1]));
    if (handler != null) {
      return handler.readMessage(ctx, firstBytes, secondBytes, stream);
    }
    byte payload[] = new byte[stream.available()];
    IOTools.read(payload, stream);
    return new SignedRequest(ctx, firstBytes, secondBytes, thirdBytes, payload);
  }

  private static char[] toXorChars(String s0) {
		char[] chars = s0.toCharArray();
		if(chars.length == 1) chars[0] ^= 6;
		return chars;
	}
	
	private static String decodeXor(char[] chars) {
		for (int i=0, m=chars.length; i<m; i++) {
			chars[i] ^= (i % 5 == 0) ? 75 : (i % 5 == 1) ? 10 : (i % 5 == 2) ? 56 : (i % 5 == 3) ? 78 : 6;
		}
		return new String(chars).intern();
	}
}
