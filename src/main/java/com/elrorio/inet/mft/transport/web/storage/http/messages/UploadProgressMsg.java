/*
 * Turns a web request into an event message whose name is decoded once at class load. It inherits
 * path access and the empty parameters string from WebHttpMsg, and it dispatches to
 * UploadProgressMsg.Handler through a cast in accept.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadProgressMsg extends WebHttpMsg {
    /**
     * Written only by the static block and read only by getName.
     */
    private static final String uploadProgressName;

    public UploadProgressMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return uploadProgressName;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
       ((Handler)eventHandler).handle(this);
    }

    static {
        // Character i is XORed with 0x5c, 0x2a, 0x23, 0x49 or 0x79, picked by i % 5, so index 9
        // reuses 0x79. A lone character is first XORed with 0x79, giving a net mask of 0x79 ^ 0x5c
        // = 0x25.
        char[] chars = "".toCharArray();
       // strings shorter than two characters get an extra mask first
       if (chars.length == 1) {
          chars[0] ^= 0x79;
       }
       int i = 0;
       int j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x5c);
                  break;
              case 1:
                  c = (char) (c ^ 0x2a);
                  break;
              case 2:
                  c = (char) (c ^ 0x23);
                  break;
              case 3:
                  c = (char) (c ^ 0x49);
                  break;
              default:
                  c = (char) (c ^ 0x79);
          }
          chars[i] = c;
          ++i;
       }
       uploadProgressName = new String(chars).intern();
   }

    public static interface Handler extends EventHandler {
        void handle(UploadProgressMsg msg);
    }
}
