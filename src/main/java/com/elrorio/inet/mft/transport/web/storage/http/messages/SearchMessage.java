/*
 * Turns a search request into an event message handled by SearchMessage.Handler. It carries a
 * query plus filename, size and date values, and the size and date values each have a predicate
 * parameter. Every getter reads its key from the request context at call time. Unlike its
 * siblings, it extends WebMsg directly, so it has no path and builds its parameters string from
 * the query. getDomain reaches a Domain by going two levels up the chain of enclosing contexts.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class SearchMessage extends WebMsg {
    /**
     * The only parameter key here that the static block does not produce.
     */
    private static final String QUERY = "";
    private static final String FILENAME;
    private static final String SIZE;
    private static final String DATE;
    private static final String DATE_PREDICATE;
    private static final String SIZE_PREDICATE;
    /**
     * Index 0 goes before the query in getParametersString, and index 1 is the message name.
     */
    private static final String[] searchStrings;

    public SearchMessage(RequestContext request, ResponseContext response) {
        super(request, response);
    }

    @Override
    public String getName() {
        return searchStrings[1];
    }

    @Override
    public String getParametersString() {
        // A null query becomes the text "null" through string concatenation.
        return searchStrings[0] + getQuery();
    }

    public Domain getDomain() {
        // Steps two enclosed contexts up from getContext and casts the result. If the object found
        // there is not a Domain, this throws ClassCastException.
        return (Domain)getContext().getEnclosedContext().getEnclosedContext();
    }

    /**
     * No getter caches its value, so repeated calls reflect the request as it is at each call.
     */
    public String getQuery() {
        return requestContext.getParameter(QUERY);
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME);
    }

    public String getSize() {
        // Returned as raw text, with no parsing or range check here.
        return requestContext.getParameter(SIZE);
    }

    public String getSizePredicate() {
        // Read separately from getSize, so a predicate can be present without a size and the other
        // way round.
        return requestContext.getParameter(SIZE_PREDICATE);
    }

    public String getDate() {
        return requestContext.getParameter(DATE);
    }

    public String getDatePredicate() {
        // Like getSizePredicate, this is paired with its value only by the caller.
        return requestContext.getParameter(DATE_PREDICATE);
    }

    @Override
    public void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    static {
        // Character i is XORed with 0x75, 0x48, 0x2, 0x4e or 0x6c, picked by i % 5. A
        // one-character string is first XORed with 0x6c, giving a net mask of 0x6c ^ 0x75 = 0x19.
        char[] chars = "".toCharArray();
       // strings shorter than two characters get an extra mask first
       if (chars.length == 1) {
          chars[0] ^= 0x6c;
       }
       int i = 0;
       int j = chars.length;
       // Both slots start as placeholders and are overwritten by the last two blocks.
       searchStrings = new String[] { "", "" };
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x75);
                  break;
              case 1:
                  c = (char) (c ^ 0x48);
                  break;
              case 2:
                  c = (char) (c ^ 0x2);
                  break;
              case 3:
                  c = (char) (c ^ 0x4e);
                  break;
              default:
                  c = (char) (c ^ 0x6c);
          }
          chars[i] = c;
          ++i;
       }
       // The blocks assign in a fixed order: DATE_PREDICATE, DATE, SIZE_PREDICATE, SIZE, FILENAME,
       // then searchStrings 0 and 1. Reordering the blocks would give a field another field's
       // text.
       DATE_PREDICATE = new String(chars).intern();
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x6c;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x75);
                  break;
              case 1:
                  c = (char) (c ^ 0x48);
                  break;
              case 2:
                  c = (char) (c ^ 0x2);
                  break;
              case 3:
                  c = (char) (c ^ 0x4e);
                  break;
              default:
                  c = (char) (c ^ 0x6c);
          }
          chars[i] = c;
          ++i;
       }
       DATE = new String(chars).intern();
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x6c;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x75);
                  break;
              case 1:
                  c = (char) (c ^ 0x48);
                  break;
              case 2:
                  c = (char) (c ^ 0x2);
                  break;
              case 3:
                  c = (char) (c ^ 0x4e);
                  break;
              default:
                  c = (char) (c ^ 0x6c);
          }
          chars[i] = c;
          ++i;
       }
       SIZE_PREDICATE = new String(chars).intern();
       // The buffer, index and length are reset before each new text, so no block reads state left
       // by the previous one.
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x6c;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x75);
                  break;
              case 1:
                  c = (char) (c ^ 0x48);
                  break;
              case 2:
                  c = (char) (c ^ 0x2);
                  break;
              case 3:
                  c = (char) (c ^ 0x4e);
                  break;
              default:
                  c = (char) (c ^ 0x6c);
          }
          chars[i] = c;
          ++i;
       }
       SIZE = new String(chars).intern();
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x6c;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x75);
                  break;
              case 1:
                  c = (char) (c ^ 0x48);
                  break;
              case 2:
                  c = (char) (c ^ 0x2);
                  break;
              case 3:
                  c = (char) (c ^ 0x4e);
                  break;
              default:
                  c = (char) (c ^ 0x6c);
          }
          chars[i] = c;
          ++i;
       }
       // FILENAME is the last key field. The two blocks after it fill the array.
       FILENAME = new String(chars).intern();
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x6c;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x75);
                  break;
              case 1:
                  c = (char) (c ^ 0x48);
                  break;
              case 2:
                  c = (char) (c ^ 0x2);
                  break;
              case 3:
                  c = (char) (c ^ 0x4e);
                  break;
              default:
                  c = (char) (c ^ 0x6c);
          }
          chars[i] = c;
          ++i;
       }
       searchStrings[0] = new String(chars).intern();
       chars = "".toCharArray();
       if (chars.length == 1) {
          chars[0] ^= 0x6c;
       }
       i = 0;
       j = chars.length;
       while(j > i) {
          char c = chars[i];
          switch (i % 5) {
              case 0:
                  c = (char) (c ^ 0x75);
                  break;
              case 1:
                  c = (char) (c ^ 0x48);
                  break;
              case 2:
                  c = (char) (c ^ 0x2);
                  break;
              case 3:
                  c = (char) (c ^ 0x4e);
                  break;
              default:
                  c = (char) (c ^ 0x6c);
          }
          chars[i] = c;
          ++i;
       }
       searchStrings[1] = new String(chars).intern();
    }

    public static interface Handler extends EventHandler {
        void handle(SearchMessage msg);
    }
}
