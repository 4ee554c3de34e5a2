package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Table of <i>ProtocolFactory2</i> instances by id.
 */
public final class ProtocolTable {

    // mapping <protocolId, ProtocolFactory2>, entries are added on construction
    private Map entries = new HashMap();

    private final static String EMPTY_KEY = z(z(""));

    public ProtocolTable(ProtocolFactory2[] protocolFactories) {
        for (int i = 0; i < protocolFactories.length; i++) {
            ProtocolFactory2 factory = protocolFactories[i];
            entries.put(new Integer(factory.getId()), factory);
        }
    }

    /**
     * Returns all known to this table values
     */
    public ProtocolFactory2[] values() {
        Collection values = entries.values();
        return (ProtocolFactory2[]) values.toArray(new ProtocolFactory2[values.size()]);
    }

    /**
     * Returns the reader of the factory with the given id
     */
    public UserAuthenticator getReader(int protocolId) {
        return lookup(protocolId).getReader();
    }

    /**
     * Returns the writer of the factory with the given id
     */
    public AttributesQuery getWriter(int protocolId) {
        return lookup(protocolId).getWriter();
    }

    /**
     * Returns the handler of the factory with the given id
     */
    public ReplyRequest getValidator(int protocolId) {
        return lookup(protocolId).getHandler();
    }

    private ProtocolFactory2 lookup(int id) {
        ProtocolFactory2 factory = (ProtocolFactory2) entries.get(
                new Integer(id));
        Assert.isTrue(factory != null, EMPTY_KEY);
        return factory;
    }

    private static char[] z(String string) {

        char[] data = string.toCharArray();
        if (data.length == 1) {
            data[0] = (char) (data[0] ^ 122);
        }

        return data;
    }

    private static String z(char[] data) {

        for (int i = 0, length = data.length; i < length; i++) {
            char magic;
            switch (i % 5) {
                case 0:
                    magic = 24;
                    break;
                case 1:
                    magic = 32;
                    break;
                case 2:
                    magic = 36;
                    break;
                case 3:
                    magic = 14;
                    break;
                default:
                    magic = 122;
                    break;
            }
            data[i] = (char) (data[i] ^ magic);
        }

        return new String(data).intern();
    }
}
