/*
 * Turns a web request without parameters of its own into an event message. getName returns one
 * text decoded at class load, getParametersString is inherited unchanged from WebHttpMsg, and
 * accept hands the message to SwitchUiMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class SwitchUiMsg extends WebHttpMsg {
    /**
     * Public, unlike the name fields of the sibling messages. It is interned, so an == test
     * against another interned equal string holds.
     */
    public static final String switchUiName;

    public SwitchUiMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return switchUiName;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
       ((Handler)eventHandler).handle(this);
    }

    static {
        // Character i is XORed with 0x22, 0x32, 0x50, 0x55 or 0x5b, picked by i % 5. A lone
        // character is first XORed with 0x5b, giving a net mask of 0x5b ^ 0x22 = 0x79.
        char[] chars = "".toCharArray();
       // strings shorter than two characters get an extra mask first
       if (chars.length == 1) {
          chars[0] ^= 0x5b;
       }
       int i = 0;
       int j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x22);
                  break;
              case 1:
                  c = (char) (c ^ 0x32);
                  break;
              case 2:
                  c = (char) (c ^ 0x50);
                  break;
              case 3:
                  c = (char) (c ^ 0x55);
                  break;
              default:
                  c = (char) (c ^ 0x5b);
          }
          chars[i] = c;
          ++i;
       }
       switchUiName = new String(chars).intern();
   }

    public static interface Handler extends EventHandler {
        void handle(SwitchUiMsg msg);
    }
}
