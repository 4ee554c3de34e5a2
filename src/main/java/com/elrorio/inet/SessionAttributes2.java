/*
 * Static accessors that store per-session values as attributes of a ClientSessionContext under
 * fixed keys: byte arrays for signature, cookie and nonce, plus two separate Sequence counters.
 * Each getter returns whatever the session holds, which is null until the matching setter has run.
 * The counters are created lazily on first use, so no setup call is needed. The class keeps no
 * state of its own; all of it lives in the session.
 */
package com.elrorio.inet;

import com.elrorio.util.Sequence;

public class SessionAttributes2 extends SessionAttributes
{

    /**
     * Protected, so only subclasses can create instances; every member is static.
     */
    protected SessionAttributes2()
    {
    }

    public static byte[] getSignature(ClientSessionContext session)
    {
        // The stored attribute is cast, so a value of another type under this key raises
        // ClassCastException.
        return (byte[])(byte[])session.getAttribute(signature);
    }

    public static void setSignature(ClientSessionContext session, byte data[])
    {
        session.setAttribute(signature, data);
    }

    public static byte[] getCookie(ClientSessionContext session)
    {
        return (byte[])(byte[])session.getAttribute(cookie);
    }

    public static void setCookie(ClientSessionContext session, byte data[])
    {
        session.setAttribute(cookie, data);
    }

    public static byte[] getNonce(ClientSessionContext session)
    {
        return (byte[])(byte[])session.getAttribute(nonce);
    }

    public static void setNonce(ClientSessionContext session, byte data[])
    {
        session.setAttribute(nonce, data);
    }

    public static long nextSequenceNumber(ClientSessionContext session)
    {
        // On the first call a Sequence is built with 0 and 0x7fffffff (Integer.MAX_VALUE) and
        // stored in the session, so later calls continue the same count.
        Sequence number = (Sequence)session.getAttribute(sequenceNumber);
        if(number == null)
        {
            number = new Sequence(0L, 0x7fffffffL);
            session.setAttribute(sequenceNumber, number);
        }
        return number.nextValue();
    }

    public static long nextMessageSequence(ClientSessionContext session)
    {
        // Uses the same lazy scheme as nextSequenceNumber but its own key, so the two counters
        // advance independently of each other.
        Sequence sequence = (Sequence)session.getAttribute(messageSequence);
        if(sequence == null)
        {
            sequence = new Sequence(0L, 0x7fffffffL);
            session.setAttribute(messageSequence, sequence);
        }
        return sequence.nextValue();
    }

    // XOR-decodes an obfuscated string literal
    private static char[] decodeChars(String string)
    {
        char chars[] = string.toCharArray();
        if(chars.length == 1)
            chars[0] ^= 0x1a;
        return chars;
    }

    private static String decodeString(char chars[])
    {
        // Walks the array from the last index down, XORing each char with one of five keys chosen
        // by index mod 5, then interns the result.
        for(int flags = chars.length; flags-- > 0;)
        {
            char c = chars[flags];
            switch(flags % 5)
            {
            case 0:
                c ^= 0x4d;
                break;

            case 1:
                c ^= 0x2b;
                break;

            case 2:
                c ^= 0x5c;
                break;

            case 3:
                c ^= 0x2a;
                break;

            case 4:
                c ^= 0x1a;
                break;
            }
            chars[flags] = c;
        }

        return (new String(chars)).intern();
    }

    /**
     * These are the attribute names for the five values; each accessor or counter method reads and
     * writes under exactly one of them.
     */
    private static final String signature = decodeString(decodeChars(""));
    private static final String cookie = decodeString(decodeChars(""));
    private static final String nonce = decodeString(decodeChars(""));
    private static final String sequenceNumber = decodeString(decodeChars(""));
    private static final String messageSequence = decodeString(decodeChars(""));

}
