package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.event.EventHandler;

public final class ClearChannelEvent extends Command
{

    private static final String NAME = decode(toChars(""));

    public ClearChannelEvent(ClientSessionContext context)
    {
        super(context);
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public String getParametersString()
    {
        return "";
    }

    @Override
    protected void accept(EventHandler eventHandler)
    {
        ((ExecutionEventHandler)eventHandler).onEvent(this);
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            ac[0] = (char)(ac[0] ^ 0x32);
        }
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char ac[])
    {
        for(int k = 0, l = ac.length; k < l; k++)
        {
            int j;
            switch(k % 5)
            {
            case 0: // '\0'
                j = 104;
                break;

            case 1: // '\001'
                j = 41;
                break;

            case 2: // '\002'
                j = 40;
                break;

            case 3: // '\003'
                j = 92;
                break;

            default:
                j = 50;
                break;
            }
            ac[k] = (char)(ac[k] ^ j);
        }

        return (new String(ac)).intern();
    }
}
