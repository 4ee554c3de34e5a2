/*
 * Turns a web request into an event message whose only own content is a name decoded once at class
 * load. It relies on WebHttpMsg for the path and the empty parameters string, and it dispatches to
 * UploadCancelMsg.Handler. Unlike most siblings, its constructor declares no checked exception.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.EventHandler;

public class UploadCancelMsg extends WebHttpMsg {
    /**
     * Assigned exactly once in the static block and then only read by getName.
     */
    private static final String uploadCancelName;

    public UploadCancelMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return uploadCancelName;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
       ((Handler)eventHandler).handle(this);
    }

    static {
        // Character i is XORed with 0x7f, 0x76, 0x2a, 0x67 or 0x4f, picked by i % 5. For example,
        // index 6 uses 0x76. A lone character is first XORed with 0x4f, giving a net mask of 0x30.
        char[] chars = "".toCharArray();
       // strings shorter than two characters get an extra mask first
       if (chars.length == 1) {
          chars[0] ^= 0x4f;
       }
       int i = 0;
       int j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x7f);
                  break;
              case 1:
                  c = (char) (c ^ 0x76);
                  break;
              case 2:
                  c = (char) (c ^ 0x2a);
                  break;
              case 3:
                  c = (char) (c ^ 0x67);
                  break;
              default:
                  c = (char) (c ^ 0x4f);
          }
          chars[i] = c;
          ++i;
       }
       uploadCancelName = new String(chars).intern();
   }

    public static interface Handler extends EventHandler {
        void handle(UploadCancelMsg msg);
    }
}
