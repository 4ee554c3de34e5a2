/*
 * Serializer for message type 205, the configuration request, which has no payload. store writes
 * nothing to the stream and only checks that the message's runtime class is exactly
 * GetDocumentViewerConfigurationMsg. restore ignores the stream and rebuilds the message from the
 * session context and id alone.
 */
package com.elrorio.inet.mft.subsystems.docviewer.management;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GetDocumentViewerConfigurationMsg$Assembler
        implements ManagerMsgAssembler
{

    @Override
    public int getMessageType()
    {
        return 205;
    }

    @Override
    public Class getMessageClass()
    {
        return GetDocumentViewerConfigurationMsg.class;
    }

    @Override
    public void store(ManagerMsg msg, OutputStream out)
            throws IOException
    {
        // The classes are compared exactly, so a subclass also fails; the failure text is the
        // static field below.
        Assert.areEqual(getMessageClass(), msg.getClass(), encodedString);
    }

    @Override
    public ManagerMsg restore(ClientSessionContext context, long msgId, InputStream raw)
            throws IOException
    {
        // raw is never read, because the request has no body.
        return new GetDocumentViewerConfigurationMsg(context, msgId);
    }

    /**
     * Built once when the class loads and used only as the assertion message in store.
     */
    private static final String encodedString = decodeString(toXorChars(""));

    // XOR-decodes an obfuscated string constant
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed, by XOR with '?'; other lengths pass through
        // unchanged.
        if (chars.length == 1)
        {
            chars[0] = (char) (chars[0] ^ '?');
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        char[] xorChars = chars;
        int len = chars.length;
        int mask = len;
        // Each char is XORed in place with a key chosen by index modulo 5. For index 8, 8 % 5 = 3
        // selects 84.
        for (int i = 0; i < mask; i++)
        {
            xorChars[i] = (char) (xorChars[i] ^
                                  switch (i % 5)
                                  {
                                      case 0:
                                          yield 20;
                                      case 1:
                                          yield 106;
                                      case 2:
                                          yield 38;
                                      case 3:
                                          yield 84;
                                      default:
                                          yield 63;
                                  });
        }
        // Interning makes equal results share one instance.
        return new String(xorChars).intern();
    }
}
