/*
 * Command event that carries a non-null peer address and port, shows it as a label followed by
 * TransportAddressFormat output, and is sent to a ServiceVisitor; its name and label come from a
 * two-entry table built when the class loads.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class PeerEvent extends Command
{
    private final AddressAndPort peer;

    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars(""))
    };

    public PeerEvent(ClientSessionContext context, AddressAndPort peer)
    {
        super(context);
        Assert.notNull(peer);
        // Stored as given with no copy, and getPeer returns the same object.
        this.peer = peer;
    }

    public AddressAndPort getPeer()
    {
        return peer;
    }

    @Override
    public String getName()
    {
        return strings[1];
    }

    @Override
    public String getParametersString()
    {
        // TransportAddressFormat.format runs on each call, so the text always reflects the peer as
        // it is at that moment.
        return strings[0] + TransportAddressFormat.format(peer);
    }

    /**
     * The cast means any handler that is not a ServiceVisitor throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((ServiceVisitor)handler).visitService(this);
    }

    private static char[] toChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            // 0x1c is 28, the same key decode uses at positions where k % 5 is 4.
            ac[0] = (char)(ac[0] ^ 0x1c);
        }
        return ac;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char ac[])
    {
        for(int k = 0, l = ac.length; k < l; k++)
        {
            int j;
            // Position k takes the key for k % 5; for example position 2 uses 114 and position 5
            // uses 124 again.
            switch(k % 5)
            {
            case 0: // '\0'
                j = 124;
                break;

            case 1: // '\001'
                j = 60;
                break;

            case 2: // '\002'
                j = 114;
                break;

            case 3: // '\003'
                j = 6;
                break;

            default:
                j = 28;
                break;
            }
            ac[k] = (char)(ac[k] ^ j);
        }

        return (new String(ac)).intern();
    }
}
