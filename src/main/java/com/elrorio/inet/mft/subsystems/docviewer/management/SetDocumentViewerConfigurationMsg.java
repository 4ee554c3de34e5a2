/*
 * Manager message that sends a non-null DocumentViewerConfiguration to be saved; its assembler
 * writes it as type 207. createOutgoing gets a fresh id from the session via GetIdRequest, while
 * the public constructor takes a known id for incoming messages. The name and parameter text come
 * from a static string table, and accept hands the message to a
 * SetDocumentViewerConfigurationMsg$Handler.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.subsystems.docviewer.DocumentViewerConfiguration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Contains {@link DocumentViewerConfiguration} object
 */
public class SetDocumentViewerConfigurationMsg
        extends ManagerMsg
{

    private final DocumentViewerConfiguration configuration;

    public static SetDocumentViewerConfigurationMsg createOutgoing(ClientSessionContext context,
                                                                   DocumentViewerConfiguration configuration)
    {
        // Fires a GetIdRequest on the same context to obtain the id before construction.
        return new SetDocumentViewerConfigurationMsg(context, new GetIdRequest(context).fire().getId(), configuration);
    }

    public SetDocumentViewerConfigurationMsg(ClientSessionContext context,
                                             long id,
                                             DocumentViewerConfiguration configuration)
    {
        super(context, id);
        // Rejecting null means getConfiguration never returns null.
        Assert.notNull(configuration);
        this.configuration = configuration;
    }

    public DocumentViewerConfiguration getConfiguration()
    {
        return configuration;
    }

    public String getName()
    {
        return encodedStrings[0];
    }

    public String getParametersString()
    {
        // Appends the message id to the prefix held at index 1.
        return encodedStrings[1] + id;
    }

    protected void accept(EventHandler eventHandler)
    {
        ((SetDocumentViewerConfigurationMsg$Handler) eventHandler).handle(this);
    }

    /**
     * Shared static value that both request tasks read at the start of execute;
     * SetDocumentViewerConfigurationRequest writes it back.
     */
    public static int counter;

    /**
     * Built once at class loading: index 0 is the name and index 1 is the parameter prefix.
     */
    private static final String[] encodedStrings = {
            decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    };

    // XOR-decodes an obfuscated string constant
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed, by flipping its lowest bit (XOR with 1); other
        // lengths pass through unchanged.
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 1);
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        char[] xorChars = chars;
        int len = chars.length;
        int mask = len;
        // Each char is XORed in place with a key picked by index modulo 5. For index 9, 9 % 5 = 4
        // falls to the default and selects 1.
        for (int i = 0; i < mask; i++)
        {
            xorChars[i] = (char) (xorChars[i] ^
                                  switch (i % 5)
                                  {
                                      case 0:
                                          yield 10;
                                      case 1:
                                          yield 46;
                                      case 2:
                                          yield 31;
                                      case 3:
                                          yield 1;
                                      default:
                                          yield 1;
                                  });
        }
        // Interning makes equal results share one instance.
        return new String(xorChars).intern();
    }
}
