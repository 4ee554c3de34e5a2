package com.elrorio.inet;

public class ConnectionHandler2 extends RequestHandler3 {

  private static final MessageCodec5[] serializers =
    {
    new RecordCodec(),
    new BytePayloadCodec(),
    new ExtendedMessageCodec()
  };

  @Override
  public void handle(PayloadEvent2 payload) {
    ClientSessionContext context = payload.getPayload();
    context.bind(DataBlockMessage.class, this);
    registerAll(context, serializers);
  }

  @Override
  protected void sendSuccess(ClientSessionContext eventContext, long siteCode) {
    new SendTask(eventContext, siteCode, 1, "", "").fire();
  }

  @Override
  protected void sendFailure(ClientSessionContext eventContext, long siteCode) {
    new SendTask(eventContext, siteCode, 0x4, strings[1], strings[0]).fire();
  }

  private static String xorDecode(char[] cc) {
    char[] cc0 = cc;
    for (int j = 0; j < cc0.length; j++)
      cc0[j] ^= ((j % 5) == 0) ? 0x7 :
        ((j % 5) == 1) ? 0x4d :
          ((j % 5) == 2) ? 0x4a :
            ((j % 5) == 3) ? 0x6e :
              0x1a;
    return new String(cc0).intern();
  }

  private static char[] toCharKey(String str) {
    char[] cc = str.toCharArray();
    if (cc.length == 1) {
      cc[0] ^= 0x1a;
    }
    return cc;
  }

  private static final String[] strings = new String[]{
    /* 0 */ xorDecode(toCharKey("")),
    /* 1 */ xorDecode(toCharKey(""))
  };
}
