/*
 * Turns a web request that carries a path parameter into an event message. The constructor passes
 * the request and response contexts to WebHttpMsg. getName and getParametersString return text
 * built once in the static block, and the parameters string adds the path that WebHttpMsg.getPath
 * reads. accept hands the message to a MakeDirMsg.Handler by casting the handler it receives.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class MakeDirMsg extends WebHttpMsg {
    /**
     * Filled by the static block: index 0 goes before the path in getParametersString, and index 1
     * is the message name.
     */
    private static final String[] makeDirStrings;

    public MakeDirMsg(RequestContext request, ResponseContext response) throws Exception {
        super(request, response);
    }

    @Override
    public String getName() {
        return makeDirStrings[1];
    }

    @Override
    public String getParametersString() {
        // If the path parameter is null, string concatenation puts the text "null" after the
        // prefix.
        return makeDirStrings[0] + getPath();
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    static {
        // Each text is decoded in place. A one-character string is first XORed with 0x35, then
        // every character i is XORed with one of five keys chosen by i % 5. For example, index 7
        // uses the index-2 key 0x55, and a lone character ends up XORed with 0x35 ^ 0x8 = 0x3d.
        char[] chars = "".toCharArray();
       // strings shorter than two characters get an extra mask first
       if (chars.length == 1) {
          chars[0] ^= 0x35;
       }
       int i = 0;
       int j = chars.length;
       // Both slots hold placeholders until the two interned results are assigned below, and
       // getters only run after class initialization completes.
       makeDirStrings = new String[] { "", "" };
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x8);
                  break;
              case 1:
                  c = (char) (c ^ 0x34);
                  break;
              case 2:
                  c = (char) (c ^ 0x55);
                  break;
              case 3:
                  c = (char) (c ^ 0x61);
                  break;
              default:
                  c = (char) (c ^ 0x35);
          }
          chars[i] = c;
          ++i;
       }
       makeDirStrings[0] = new String(chars).intern();
       // The same buffer and counters are reset before they are reused for the second text.
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x35;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x8);
                  break;
              case 1:
                  c = (char) (c ^ 0x34);
                  break;
              case 2:
                  c = (char) (c ^ 0x55);
                  break;
              case 3:
                  c = (char) (c ^ 0x61);
                  break;
              default:
                  c = (char) (c ^ 0x35);
          }
          chars[i] = c;
          ++i;
       }
       makeDirStrings[1] = new String(chars).intern();
   }

    public static interface Handler extends EventHandler {
        void handle(MakeDirMsg msg);
    }
}
