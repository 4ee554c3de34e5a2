/*
 * Turns a request that names a source and a destination into an event message handled by
 * RenameMsg.Handler. Both values are read from the underlying request on each call and are never
 * cached in the message. The static block decodes five texts with one per-character scheme: the
 * two parameter keys and three fragments. getName returns one fragment, and getParametersString
 * places the other two around the source and destination values.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventHandler;

public class RenameMsg extends WebHttpMsg {
    /**
     * The request parameter key whose value getSource returns.
     */
    private static final String OLD_NAME_PARAM;
    /**
     * The request parameter key whose value getDestination returns.
     */
    private static final String NEW_NAME_PARAM;
    /**
     * Index 0 is the name, index 2 comes before the source, and index 1 sits between the source
     * and the destination.
     */
    private static final String[] renameStrings;

    public RenameMsg(RequestContext requestContext, ResponseContext responseContext) throws Exception {
        super(requestContext, responseContext);
    }

    public String getSource() {
        // Reads straight from the underlying request rather than through
        // requestContext.getParameter, which getPath uses.
        return requestContext.getRequest().getParameter(OLD_NAME_PARAM);
    }

    public String getDestination() {
        return requestContext.getRequest().getParameter(NEW_NAME_PARAM);
    }

    @Override
    public String getName() {
        return renameStrings[0];
    }

    @Override
    public String getParametersString() {
        int guard = ListMsg.loopGuard;
        // For source a and destination b, the result is renameStrings[2] + a + renameStrings[1] +
        // b. A null value shows up as the text "null".
        String s = renameStrings[2] + getSource() + renameStrings[1] + getDestination();
        if (guard != 0) {
            AbstractEvent.toggled = !AbstractEvent.toggled;
        }
        return s;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    static {
        // Decoding XORs character i with 0x62, 0x1f, 0x5b, 0xe or 0x52, picked by i % 5. A
        // one-character string is first XORed with 0x52, so its net mask is 0x52 ^ 0x62 = 0x30.
        char[] chars = "".toCharArray();
       // strings shorter than two characters get an extra mask first
       if (chars.length == 1) {
          chars[0] ^= 0x52;
       }
       int i = 0;
       int j = chars.length;
       // Created with three placeholders so that the later blocks can fill slots 0, 1 and 2 in
       // turn.
       renameStrings = new String[] { "", "", "" };
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x62);
                  break;
              case 1:
                  c = (char) (c ^ 0x1f);
                  break;
              case 2:
                  c = (char) (c ^ 0x5b);
                  break;
              case 3:
                  c = (char) (c ^ 0xe);
                  break;
              default:
                  c = (char) (c ^ 0x52);
          }
          chars[i] = c;
          ++i;
       }
       // The five blocks run in a fixed order: the two keys, then fragments 0, 1 and 2. Swapping
       // blocks would store a text in the wrong field.
       OLD_NAME_PARAM = new String(chars).intern();
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x52;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x62);
                  break;
              case 1:
                  c = (char) (c ^ 0x1f);
                  break;
              case 2:
                  c = (char) (c ^ 0x5b);
                  break;
              case 3:
                  c = (char) (c ^ 0xe);
                  break;
              default:
                  c = (char) (c ^ 0x52);
          }
          chars[i] = c;
          ++i;
       }
       NEW_NAME_PARAM = new String(chars).intern();
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x52;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x62);
                  break;
              case 1:
                  c = (char) (c ^ 0x1f);
                  break;
              case 2:
                  c = (char) (c ^ 0x5b);
                  break;
              case 3:
                  c = (char) (c ^ 0xe);
                  break;
              default:
                  c = (char) (c ^ 0x52);
          }
          chars[i] = c;
          ++i;
       }
       // From here on, each block's result goes to the array rather than to a final field.
       renameStrings[0] = new String(chars).intern();
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x52;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x62);
                  break;
              case 1:
                  c = (char) (c ^ 0x1f);
                  break;
              case 2:
                  c = (char) (c ^ 0x5b);
                  break;
              case 3:
                  c = (char) (c ^ 0xe);
                  break;
              default:
                  c = (char) (c ^ 0x52);
          }
          chars[i] = c;
          ++i;
       }
       renameStrings[1] = new String(chars).intern();
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x52;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x62);
                  break;
              case 1:
                  c = (char) (c ^ 0x1f);
                  break;
              case 2:
                  c = (char) (c ^ 0x5b);
                  break;
              case 3:
                  c = (char) (c ^ 0xe);
                  break;
              default:
                  c = (char) (c ^ 0x52);
          }
          chars[i] = c;
          ++i;
       }
       renameStrings[2] = new String(chars).intern();
   }

    public static interface Handler extends EventHandler {
        void handle(RenameMsg msg);
    }
}
