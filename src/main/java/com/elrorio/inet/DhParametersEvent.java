/*
 * Carries a prime, a generator and a public value as raw byte arrays through the request handling
 * of LimitedRequest. The constructor rejects null for each of the three, and the getters return
 * the stored arrays themselves. getParametersString builds a descriptive line from the inherited
 * position and hex renderings of all three values. accept routes the event to the onResult method
 * of a ResultEventHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

import java.math.BigInteger;

public final class DhParametersEvent extends LimitedRequest {

    /**
     * Stored as passed in, so a caller that later modifies its array changes what this event
     * reports.
     */
    private final byte[] prime;
    private final byte[] generator;
    private final byte[] publicValue;
    private static final String[] strings = {decodeXor(toChars("")), decodeXor(toChars("")),
            decodeXor(toChars("")), decodeXor(toChars("")), decodeXor(toChars(""))};


    public DhParametersEvent(ClientSessionContext context, byte[] prime, byte[] generator, byte[] publicValue) {
        super(context);

        Assert.notNull(prime);
        this.prime = prime;
        Assert.notNull(generator);
        this.generator = generator;
        Assert.notNull(publicValue);
        this.publicValue = publicValue;
    }


    public byte[] getPrime() {
        return prime;
    }


    public byte[] getGenerator() {
        return generator;
    }


    /**
     * The bytes are read as a big-endian two's-complement number: {0x02} gives 2, but {(byte)0x82}
     * gives -126.
     */
    public BigInteger getGeneratorNumber() {
        return new BigInteger(generator);
    }


    public byte[] getPublicValue() {
        return publicValue;
    }


    public String getName() {
        return strings[0];
    }


    public String getParametersString() {
        // The position field is inherited from LimitedRequest, and each value is rendered with
        // HexFormat. The label constants are used in the order 4, 1, 3, 2, not in index order.
        return strings[4]+position+strings[1]+HexFormat.formatData(prime)+
                strings[3]+HexFormat.formatData(generator)+
                strings[2]+HexFormat.formatData(publicValue);
    }


    protected void accept(EventHandler handler) {
        ((ResultEventHandler2) handler).onResult(this);
    }

    private static char[] toChars(String s) {
        char keyChars[] = s.toCharArray();
        if(keyChars.length == 1)
            keyChars[0] ^= 8;
        return keyChars;
    }

    // decodes an obfuscated string constant with a repeating five-character key
    private static String decodeXor(char st[]) {
        for (int i = 0; i < st.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 8;
                    break;
            }
            st[i] = (char) (st[i] ^ key);
        }
        String s = (new String(st));
        return s.intern();
    }

}
