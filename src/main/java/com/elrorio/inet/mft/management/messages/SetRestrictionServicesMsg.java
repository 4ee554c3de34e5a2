/*
 * Immutable request that carries a domain name and an array of service descriptors under a
 * ManagerMsg id. createOutgoing obtains the id by firing a GetIdRequest on the context and then
 * calls the constructor, which null-checks both payload values with Assert.notNull. accept casts
 * the handler to SetRestrictionServicesMsg$Handler and passes the message to it. getName and
 * getParametersString read the static texts array, which the static initializer fills through
 * toXorChars and decodeXor.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class SetRestrictionServicesMsg extends ManagerMsg
{

    public SetRestrictionServicesMsg(ClientSessionContext context, long id, String domainName, ServiceDescriptor descriptors[])
    {
        super(context, id);
        Assert.notNull(domainName);
        this.domainName = domainName;
        // Only the array reference is checked; its elements are not, and the same array object is
        // kept.
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public String getDomainName()
    {
        return domainName;
    }

    public ServiceDescriptor[] getDescriptors()
    {
        // Returns the array stored by the constructor itself, so changes made through it by the
        // caller or the receiver are visible through the message.
        return descriptors;
    }

    @Override
    public String getName()
    {
        return texts[0];
    }

    @Override
    public String getParametersString()
    {
        StringBuilder sb = new StringBuilder();
        // Only the id is included; for id 3 the result is texts[1] followed by 3.
        sb.append(texts[1]);
        sb.append(id);
        return sb.toString();
    }

    /**
     * Any handler that does not implement SetRestrictionServicesMsg$Handler makes the cast throw
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler)
    {
        ((SetRestrictionServicesMsg$Handler)handler).handle(this);
    }

    public static SetRestrictionServicesMsg createOutgoing(ClientSessionContext context, String domainName, ServiceDescriptor descriptors[])
    {
        GetIdRequest request = new GetIdRequest(context);
        // The id request completes before construction, because the id is needed by the ManagerMsg
        // constructor.
        long id = request.fire().getId();
        return new SetRestrictionServicesMsg(context, id, domainName, descriptors);
    }

    private final String domainName;
    private final ServiceDescriptor descriptors[];
    /**
     * Index 0 holds the name returned by getName, and index 1 holds the prefix written before the
     * id.
     */
    private static final String texts[];

    private static char[] toXorChars(String s)
    {
        char result[] = s.toCharArray();
        // Only a one-character input is XORed here, and then once more at index 0 in decodeXor.
        if(result.length == 1)
            result[0] ^= 0x63;
        return result;
    }

    // Decodes a string obfuscated with a rotating XOR key.
    private static String decodeXor(char chars[])
    {
        char result[] = chars;
        int length = result.length;
        int i = 0;
        for(; i < length; i++)
        {
            int toXor = 0;
            // i % 5 picks the key; for example, index 4 selects 99 and index 10 selects 95. The
            // result overwrites the input array, and the String is interned.
            switch(i % 5)
            {
            default:
                break;

            case 0:
                toXor = 95;
                break;

            case 1:
                toXor = 101;
                break;

            case 2:
                toXor = 116;
                break;

            case 3:
                toXor = 37;
                break;

            case 4:
                toXor = 99;
                break;
            }
            result[i] = (char)(result[i] ^ toXor);
        }

        return (new String(result)).intern();
    }

    static 
    {
        // Filled once during class initialization, before any instance can call getName or
        // getParametersString.
        texts = (new String[] {
            decodeXor(toXorChars("")), decodeXor(toXorChars(""))
        });
    }

}
