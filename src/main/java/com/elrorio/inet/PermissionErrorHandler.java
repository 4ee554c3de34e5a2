/*
 * Handles a session payload event by binding HexDataEvent to this handler and registering two
 * codecs with the session. It overrides the inherited sendSuccess and sendFailure hooks to fire a
 * SendTask that carries acknowledgeTo. Success sends code 0 with empty texts. Failure sends code 3
 * for a PermissionException and code 4 for any other Throwable, each with its own message and a
 * shared second text.
 */
package com.elrorio.inet;

import com.elrorio.util.event.PermissionException;

public class PermissionErrorHandler extends SetTimeHandler
{
    public PermissionErrorHandler()
    {
    }

    /**
     * The binding is made before registerAll, so the handler is in place by the time the codecs
     * are added.
     */
    public void handle(PayloadEvent2 payloadEvent)
    {
      ClientSessionContext session = payloadEvent.getPayload();
      session.bind(HexDataEvent.class, this);
      registerAll(session, messageCodecs);
    }

    protected void sendSuccess(ClientSessionContext session, long acknowledgeTo)
    {
      (new SendTask(session, acknowledgeTo, 0, "", "")).fire();
    }

    /**
     * Subclasses of PermissionException also take the code 3 branch, since instanceof matches
     * them.
     */
    protected void sendFailure(ClientSessionContext session, long acknowledgeTo, Throwable t)
    {
      if(t instanceof PermissionException)
        (new SendTask(session, acknowledgeTo, 3, strings[1], strings[0])).fire();
      else
        (new SendTask(session, acknowledgeTo, 4, strings[2], strings[0])).fire();
    }

    /**
     * Shared by all instances and registered with every session this handler receives.
     */
    private static final MessageCodec5 messageCodecs[] = {
      new HexDataEventSerializer(), new ExtendedMessageCodec()
    };
    /**
     * strings[0] is used by both failure branches; entries 1 and 2 each belong to one branch.
     */
    private static final String strings[] = {
      xorDecode(toCharKey("")), xorDecode(toCharKey("")), xorDecode(toCharKey(""))
    };

    /**
     * XOR with 0x44 applies only to a single-character key.
     */
    private static char[] toCharKey(String key) {
      char[] token = key.toCharArray();
      if(token.length == 1)
        token[0] = (char)(token[0] ^ 0x44);
      return token;
    }

    // XOR-decodes the characters in place with a repeating five-character key.
    private static String xorDecode(char data[]) {
    	for(int i = 0, datalen = data.length; i < datalen; i++) {
            char dec_data = data[i];
            char key;
            switch(i % 5) {
            case 0: // '\0'
              key = '[';
              break;

            case 1: // '\001'
              key = 'P';
              break;

            case 2: // '\002'
              key = '?';
              break;

            case 3: // '\003'
              key = 'm';
              break;

            default:
              key = 'D';
              break;
            }
            data[i] = (char)(dec_data ^ key);
          }

          return (new String(data)).intern();
        }
}
