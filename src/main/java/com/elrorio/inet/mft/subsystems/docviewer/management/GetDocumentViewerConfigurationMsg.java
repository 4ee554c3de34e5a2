/*
 * Manager message with no payload that asks for the document viewer configuration; the expected
 * reply is a DocumentViewerConfigurationMsg. createOutgoing gets a fresh id from the session
 * through GetIdRequest, while the constructor takes a known id for incoming messages. In this
 * table, index 1 holds the name and index 0 the parameter prefix, the reverse of the other
 * messages.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class GetDocumentViewerConfigurationMsg
        extends ManagerMsg
{

    public static GetDocumentViewerConfigurationMsg createOutgoing(ClientSessionContext context)
    {
        // Requires a round trip: GetIdRequest is fired on the context before the message is built.
        return new GetDocumentViewerConfigurationMsg(context, new GetIdRequest(context).fire().getId());
    }

    public GetDocumentViewerConfigurationMsg(ClientSessionContext context, long id)
    {
        super(context, id);
    }

    @Override
    public String getName()
    {
        return encodedStrings[1];
    }

    @Override
    public String getParametersString()
    {
        // Appends the message id to the prefix held at index 0.
        return encodedStrings[0] + id;
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((GetDocumentViewerConfigurationMsg$Handler) eventHandler).handle(this);
    }

    /**
     * Built once at class loading.
     */
    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    // XOR-decodes an obfuscated string constant
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed, by XOR with '['; other lengths pass through
        // unchanged.
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ '[');
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        char[] xorChars = chars;
        int len = chars.length;
        int mask = len;
        // Each char is XORed in place with a key picked by index modulo 5. For index 5, 5 % 5 = 0
        // selects 10.
        for (int i = 0; i < mask; i++)
        {
            xorChars[i] = (char) (xorChars[i] ^
                                  switch (i % 5)
                                  {
                                      case 0:
                                          yield 10;
                                      case 1:
                                          yield 117;
                                      case 2:
                                          yield 31;
                                      case 3:
                                          yield 117;
                                      default:
                                          yield 91;
                                  });
        }
        // Interning makes equal results share one instance.
        return new String(xorChars).intern();
    }
}
