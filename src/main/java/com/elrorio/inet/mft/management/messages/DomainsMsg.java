/*
 * Carries an array of DomainDescriptor objects with the context and id from ManagerMsg. When read
 * from a stream, the message is built by DomainsMsg$Assembler. The constructor rejects a null
 * array, and after that the array is returned as it is. accept dispatches the message to a
 * DomainsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DomainsMsg extends ManagerMsg{

    private final DomainDescriptor[] descriptors;

    public DomainsMsg(ClientSessionContext context, long id, DomainDescriptor[] descriptors) {
        super(context, id);
        Assert.notNull(descriptors);
        this.descriptors = descriptors;
    }

    public DomainDescriptor[] getDescriptors() {
        // Returns the same array reference held by the message, not a copy.
        return descriptors;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + id;
    }

    /**
     * Unchecked cast: a handler of any other type throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((DomainsMsg$Handler) eventHandler).handle(this);
    }

    /**
     * Index 1 feeds getName, and index 0 is the prefix that getParametersString puts before the
     * id.
     */
    private static final String[] strings = {decode(prepare("")), decode(prepare(""))};

    private static char[] prepare(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 64;
        return chars;
    }

    /**
     * XORs chars in place with values cycling every five positions.
     */
    private static String decode(char[] chars) {
        for (int n = chars.length, i = 0; n > i; i++) {
            chars[i] ^= switch (i % 5) {
                case 0: yield 73;
                case 1: yield 7;
                case 2: yield 14;
                case 3: yield 113;
                default: yield 64;
            };
        }
        return new String(chars).intern();
    }
}
