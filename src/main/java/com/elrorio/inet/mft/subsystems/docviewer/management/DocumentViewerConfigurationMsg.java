/*
 * Manager message carrying a non-null DocumentViewerConfiguration. It is the reply that
 * GetDocumentViewerConfigurationRequest waits for, and its assembler builds it on receipt.
 * createOutgoing obtains a fresh id from the session through GetIdRequest, while the public
 * constructor takes a known id for incoming messages. The name and parameter text come from a
 * static string table, and accept dispatches to a DocumentViewerConfigurationMsg$Handler.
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
public class DocumentViewerConfigurationMsg
        extends ManagerMsg
{

    private final DocumentViewerConfiguration configuration;

    public static DocumentViewerConfigurationMsg createOutgoing(ClientSessionContext context,
                                                                DocumentViewerConfiguration configuration)
    {
        // Fires a GetIdRequest on the context to get the id before the message exists.
        return new DocumentViewerConfigurationMsg(context, new GetIdRequest(context).fire().getId(), configuration);
    }

    public DocumentViewerConfigurationMsg(ClientSessionContext context,
                                          long id,
                                          DocumentViewerConfiguration configuration)
    {
        super(context, id);
        // Rejecting null here means getConfiguration never returns null.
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
        // Appends the message id to a fixed prefix from the table.
        return encodedStrings[1] + id;
    }

    protected void accept(EventHandler eventHandler)
    {
        ((DocumentViewerConfigurationMsg$Handler) eventHandler).handle(this);
    }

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
        // Only a one-character input is changed, by XOR with 'A'; other lengths pass through
        // unchanged.
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ 'A');
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        char[] xorChars = chars;
        int len = chars.length;
        int mask = len;
        // Each char is XORed in place with a key picked by its index modulo 5. For index 6, 6 % 5
        // = 1 selects 116.
        for (int i = 0; i < mask; i++)
        {
            xorChars[i] = (char) (xorChars[i] ^
                                  switch (i % 5)
                                  {
                                      case 0:
                                          yield 25;
                                      case 1:
                                          yield 116;
                                      case 2:
                                          yield 65;
                                      case 3:
                                          yield 81;
                                      default:
                                          yield 65;
                                  });
        }
        // Interning makes equal results share one instance.
        return new String(xorChars).intern();
    }
}
