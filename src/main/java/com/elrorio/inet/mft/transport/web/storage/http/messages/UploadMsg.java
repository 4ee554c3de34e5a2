/*
 * Turns a web request into an event message whose name is decoded once when the class loads. Path
 * access and the empty parameters string come from WebHttpMsg, and accept hands the message to
 * UploadMsg.Handler.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadMsg extends WebHttpMsg {
    /**
     * Set once by the static block. Because of class initialization, every getName call sees the
     * decoded value.
     */
    private static final String uploadName;

    public UploadMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return uploadName;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
       ((Handler)eventHandler).handle(this);
    }

    static {
        // Character i is XORed with 0x53, 0x20, 0x3c, 0x1a or 0x6, picked by i % 5. A
        // one-character string first gets 0x6, giving a net mask of 0x6 ^ 0x53 = 0x55.
        char[] chars = "".toCharArray();
       // strings shorter than two characters get an extra mask first
       if (chars.length == 1) {
          chars[0] ^= 6;
       }
       int i = 0;
       int j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x53);
                  break;
              case 1:
                  c = (char) (c ^ 0x20);
                  break;
              case 2:
                  c = (char) (c ^ 0x3c);
                  break;
              case 3:
                  c = (char) (c ^ 0x1a);
                  break;
              default:
                  c = (char) (c ^ 0x6);
          }
          chars[i] = c;
          ++i;
       }
       uploadName = new String(chars).intern();
   }

    public static interface Handler extends EventHandler {
        void handle(UploadMsg msg);
    }
}
