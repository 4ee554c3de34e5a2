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

/**
 * Converts LimitedRequest messages to and from a stream, dispatching the body to
 * the codec registered for the message name or class.
 * The layout of the message is as follow:
 * <ul>
 *   <li><b>[Message Code (UInt32)]</b>- the code used to identify the message</li>
 *   <li><b>[Message Name (byte[])]</b>- the name of the message codec</li>
 *   <li><b>[Required (boolean)]</b>- the required flag of the message</li>
 *   <li><b>[Message body (byte[])]</b>- the body of the message will depend on the codec used.</li>
 * </ul>
 */
public final class MessageCodecRegistry implements PacketCodec {
  private final Map registry = new HashMap();
  private static final String[] strings = new String[] {
    unscrambleString(unscrambleChars("")), unscrambleString(unscrambleChars(""))
  };

  public MessageCodecRegistry() {
  }

  public MessageCodecRegistry(MessageCodec3[] codecs) {
    this();
    for (int i = 0; i < codecs.length; i++) {
      register(codecs[i]);
    }
  }

  public void register(MessageCodec3 codec) {
    registry.put(codec.getName(), codec);
    Class[] types = codec.getTypes();
    for (int i = 0; i < types.length; i++) {
      registry.put(types[i], codec);
    }
  }

  public void unregister(MessageCodec3 codec) {
    registry.remove(codec.getName());
    Class[] types = codec.getTypes();
    for (int i = 0; i < types.length; i++) {
      registry.remove(types[i]);
    }
  }

  public int getTypeId() {
    return 0x62;
  }

  public Class[] getTypes() {
    Collection keys = registry.keySet();
    List types = new ArrayList();
    for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
      Object o = iterator.next();
      if (o instanceof Class)
        types.add(o);
    }
    return (Class[]) types.toArray(new Class[types.size()]);
  }

  public void write(LimitedRequest request, OutputStream o) throws IOException {
    BaseDataMessage2 message = (BaseDataMessage2) request;
    UInt32.writeUInt32(message.getTime(), o);
    LengthPrefixedIO.writeBytes(message.getPayload(), o);
    BooleanValue.writeFlag(message.isFlagged(), o);
    MessageCodec3 attribute = (MessageCodec3) registry.get(message.getName());
    if (attribute == null)
      throw new IOException(strings[0]);
    attribute.writeBody(request, o);
  }

  public LimitedRequest read(ClientSessionContext session, InputStream i) throws IOException {
    long code = UInt32.readUInt32(i);
    byte[] name = LengthPrefixedIO.readBytes(i);
    boolean required = BooleanValue.readFlag(i);
    MessageCodec3 attribute =
      (MessageCodec3) registry.get(StringTools.decode(name, strings[1]));
    if (attribute != null)
      return attribute.readBody(session, code, required, i);
    byte[] body = new byte[i.available()];
    IOTools.read(body, i);
    return new ExtendedDataMessage(session, code, name, required, body);
  }

  private static char[] unscrambleChars(String encrypted) {
    char[] chars = encrypted.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0xd;
    }
    return chars;
  }

  private static String unscrambleString(char[] encrypted) {
    for (int i = 0, k = encrypted.length; i < k; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 97;
          break;
        case 1:
          key = 23;
          break;
        case 2:
          key = 20;
          break;
        case 3:
          key = 58;
          break;
        default:
          key = 13;
          break;
      }
      encrypted[i] ^= key;
    }
    return new String(encrypted).intern();
  }
}
