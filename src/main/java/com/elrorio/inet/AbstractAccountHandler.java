package com.elrorio.inet;

import com.elrorio.inet.vfs.Account;

public abstract class AbstractAccountHandler implements ConnectionEventHandler3 {

  protected void registerAll(ClientSessionContext context, MessageCodec5 serializers[]) {
    for (int i = 0; i < serializers.length; i++) {
      register(context, serializers[i]);
    }
  }

  protected void register(ClientSessionContext context, MessageCodec5 serializer) {
    context.setAttribute(new Integer(serializer.getTypeCode()), serializer);
    Class[] messageClasses = serializer.getMessageClasses();
    for (int i = 0; i < messageClasses.length; i++) {
      context.setAttribute(messageClasses[i], serializer);
    }
  }

  protected com.elrorio.inet.vfs.FileSystem getFileSystem(ClientSessionContext context) {
    return (com.elrorio.inet.vfs.FileSystem) context.getAttribute(strings[0]);
  }

  protected Account getAccount(ClientSessionContext context) {
    return (Account) context.getAttribute(strings[1]);
  }

  private static String xorDecode(char[] cc) {
    char[] cc0 = cc;
    for (int length = cc0.length, j = 0; length > j; j++)
      cc0[j] ^= ((j % 5) == 0) ? 0x1d :
        ((j % 5) == 1) ? 0x3e :
          ((j % 5) == 2) ? 0x7d :
            ((j % 5) == 3) ? 0xd :
              0xa;
    return new String(cc0).intern();
  }

  private static char[] toCharKey(String str) {
    char[] cc = str.toCharArray();
    if (cc.length == 1) {
      cc[0] ^= 0xa;
    }
    return cc;
  }

  private static final String[] strings = new String[]{
    /* 0 */ xorDecode(toCharKey("")),
    /* 1 */ xorDecode(toCharKey("")),
  };
}
