/*
 * Base for the path-based web messages. It forwards contexts to WebMsg, gives an empty parameters
 * string by default, and reads one or all values of the path parameter from the request context.
 * Subclasses such as MakeDirMsg build their parameters strings on getPath. The path key is decoded
 * in the static block, and because a superclass is initialized before its subclasses, it is ready
 * before any subclass uses it.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;

/**
 * Package-private, so only classes in this package can extend it.
 */
abstract class WebHttpMsg extends WebMsg {
    public static final String PARAM_PATH;

    /**
     * Passes an explicit session context to WebMsg. The two-argument form leaves that choice to
     * WebMsg.
     */
    protected WebHttpMsg(ClientSessionContext sessionContext, RequestContext requestContext, ResponseContext responseContext) {
        super(sessionContext, requestContext, responseContext);
    }

    protected WebHttpMsg(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getParametersString() {
        // The default for messages with no parameters. MakeDirMsg and RenameMsg override it.
        return "";
    }

    public String getPath() {
        // Returns a single value for the key, while getPathes returns every value when the request
        // repeats the key.
        return requestContext.getParameter(PARAM_PATH);
    }

    public String[] getPathes() {
        return requestContext.getParameters(PARAM_PATH);
    }

    static {
        // Character i is XORed with 0x68, 0x1f, 0x1c, 0x47 or 0x4b, picked by i % 5. A lone
        // character is first XORed with 0x4b, giving a net mask of 0x23.
        char[] chars = "".toCharArray();
       // strings shorter than two characters get an extra mask first
       if (chars.length == 1) {
          chars[0] ^= 0x4b;
       }
       int i = 0;
       int j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x68);
                  break;
              case 1:
                  c = (char) (c ^ 0x1f);
                  break;
              case 2:
                  c = (char) (c ^ 0x1c);
                  break;
              case 3:
                  c = (char) (c ^ 0x47);
                  break;
              default:
                  c = (char) (c ^ 0x4b);
          }
          chars[i] = c;
          ++i;
       }
       PARAM_PATH = new String(chars).intern();
   }
}
