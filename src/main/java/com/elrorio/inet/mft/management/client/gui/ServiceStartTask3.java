package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTask;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

final class ServiceStartTask3 extends ManagementLongTask {

    private static final String title = decodeXor(toXorChars(""));

    public ServiceStartTask3(EventContext eventContext, String serverName, String accountId) {
        super(
                eventContext,
                new StringResource(eventContext, title).toString(),
                new DeleteAccountTask(eventContext, serverName, accountId)
        );
    }

    public void runAndCheck() throws Throwable {
        start();
        assertSuccess();
    }

    private static String decodeXor(char[] paramArrayOfChar)
    {
        // reverses the rotating XOR applied to string literals
        int i = paramArrayOfChar.length;
        for(int j = 0; j < i; j++)
        {
            paramArrayOfChar[j] = ((char)(paramArrayOfChar[j] ^ "W\u0001z(M".charAt(j % 5)));
        }
        return new String(paramArrayOfChar).intern();
    }

    private static char[] toXorChars(String src)
    {
        char[] arrayOfChar = src.toCharArray();

        // single-character literals carry an extra XOR
        if(arrayOfChar.length == 1)
        {
            arrayOfChar[0] = ((char)(arrayOfChar[0] ^ 0x4D));
        }

        return arrayOfChar;
    }
}
