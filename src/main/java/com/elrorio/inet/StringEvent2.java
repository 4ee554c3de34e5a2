/*
 * Command event that carries a text checked by Assert.isValidString, shows it as a label followed
 * by the raw text, and is sent to a TransferListener; its name and label come from a two-entry
 * table built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringEvent2 extends Command
{
    private final String text;

    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars(""))
    };

    public StringEvent2(ClientSessionContext context, String text)
    {
        super(context);
        // The check runs before the assignment, so an instance never holds text that fails
        // isValidString.
        Assert.isValidString(text);
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    @Override
    public String getName()
    {
        return strings[1];
    }

    @Override
    public String getParametersString()
    {
        // The text is appended as given, with no escaping or truncation.
        return strings[0] + text;
    }

    /**
     * The cast means any handler that is not a TransferListener throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((TransferListener)handler).onTransferEvent(this);
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            // 0x50 is 80, the same key decode uses at positions where k % 5 is 4.
            ac[0] = (char)(ac[0] ^ 0x50);
        }
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char ac[])
    {
        for(int k = 0, l = ac.length; k < l; k++)
        {
            int j;
            // Position k takes the key for k % 5; for example position 1 uses 42 and position 8
            // uses 82.
            switch(k % 5)
            {
            case 0: // '\0'
                j = 125;
                break;

            case 1: // '\001'
                j = 42;
                break;

            case 2: // '\002'
                j = 75;
                break;

            case 3: // '\003'
                j = 82;
                break;

            default:
                j = 80;
                break;
            }
            ac[k] = (char)(ac[k] ^ j);
        }

        return (new String(ac)).intern();
    }
}
