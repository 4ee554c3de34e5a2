/*
 * Turns text into words tagged with a charset and Base64 payload, and turns such words in a string
 * back into text, using the markers held in the strings table. Encoding goes through encodeFolded,
 * which calls encodeWord once for the whole text and again for each chunk when the result would
 * pass column 75. Decoding starts in decodeEncodedWords, which records each word's positions plus
 * a text snapshot and hands them to rebuildText. rebuildText gets plain parts with null slots from
 * splitEncodedWords (helped by indexesOfEncodedWords and hasPlainText) and fills them through
 * findEncodedWordEnd and decodeWord. All methods are static and share the strings table built at
 * class load and the MimeBodyPart.loopBreak flag, which most loops read and hasPlainText can
 * invert.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;
import com.elrorio.util.event.AbstractEvent;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class EncodedWordCodec
{

    //Static variables
    private static final String[] strings;

    // Encodes the text, splitting it into several encoded words when it does not fit in the rest of the line
    public static String encodeFolded(String s, String s1, int i)
        throws UnsupportedEncodingException
    {
        boolean flag = MimeBodyPart.loopBreak;
        // A start column of 75 or more leaves no room, so the call fails with the message in
        // strings[4].
        if(i >= 75)
            throw new UnsupportedEncodingException(strings[4]);
        String s2 = encodeWord(s, s1);
        // j is the room left on the line; an encoded form of j or more characters does not fit.
        int j = 75 - i;
        boolean flag2 = false;
        // flag2 marks the two charsets that encodeWord passes through unencoded; their chunks are
        // joined without a separating space.
        if(s1.equalsIgnoreCase(strings[5]) || s1.equalsIgnoreCase(strings[3]))
            flag2 = true;
        // Folding happens only when the whole word does not fit. Example, pass-through charset,
        // start column 65 (j = 10), 25 characters, loopBreak false: chunks of 9, 9 and 7
        // characters are made, the last by the remainder check, so the text comes back unchanged.
        if(s2.length() >= j)
        {
            StringBuffer stringbuffer = new StringBuffer();
            char ac[] = s.toCharArray();
            int k = 0;
            do
            {
                // l grows one character at a time from the start k until the encoded chunk reaches
                // the limit.
                int l = 1;
                while(l <= ac.length - k) 
                {
                    String s4 = encodeWord(new String(ac, k, l), s1);
                    if(s4.length() >= j)
                    {
                        // Backing off one character gives the longest chunk that still fits; k
                        // then moves past it.
                        l--;
                        String s5 = encodeWord(new String(ac, k, l), s1);
                        k += l;
                        stringbuffer.append(s5);
                        if(flag2)
                            break;
                        stringbuffer.append(" ");
                        if(!flag)
                            break;
                    }
                    // When one more character would reach the end, the rest becomes the last chunk
                    // and, with flag false, the result is returned; this is the only return inside
                    // the folding loop.
                    if(k + l + 1 == ac.length)
                    {
                        stringbuffer.append(encodeWord(new String(ac, k, l + 1), s1));
                        if(!flag)
                            return stringbuffer.toString();
                    }
                    l++;
                    if(flag)
                        break;
                }
            } while(true);
        }
        return s2;
    }

    private static String encodeWord(String s, String s1)
        throws UnsupportedEncodingException
    {
        StringBuffer stringbuffer = new StringBuffer();
        // A null charset or either pass-through charset yields the text itself.
        if(s1 == null || s1.equalsIgnoreCase(strings[3]) || s1.equalsIgnoreCase(strings[5]))
        {
            stringbuffer.append(s);
        } else
        {
            // Otherwise the word is strings[0], the charset name, strings[6], the Base64 of the
            // text's bytes in that charset, then strings[1]; an unknown charset name makes
            // getBytes throw UnsupportedEncodingException.
            Base64 codec = new Base64();
            stringbuffer.append(strings[0]);
            stringbuffer.append(s1);
            stringbuffer.append(strings[6]);
            char ac[] = codec.encode(s.getBytes(s1));
            stringbuffer.append(new String(ac));
            stringbuffer.append(strings[1]);
            // With loopBreak set, the raw text follows the encoded word as well.
            if(MimeBodyPart.loopBreak)
                stringbuffer.append(s);
        }
        return stringbuffer.toString();
    }

    public static boolean hasPlainText(String s)
    {
        int i = 0;
        boolean flag = MimeBodyPart.loopBreak;
        // Quotes become spaces and the ends are trimmed before the search, so the positions below
        // refer to this altered text.
        s = s.replace('"', ' ');
        s = s.trim();
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        int j = 0;
        // Each pass finds the next strings[0] from the previous end position and strings[1] from
        // two past it; a pair is kept only when both are found.
        do
        {
            int k = j;
            i = s.indexOf(strings[0], k);
            j = s.indexOf(strings[1], i + 2);
            if(i != -1 && j != -1)
            {
                vector.add(new Integer(i));
                vector1.add(new Integer(j));
            }
        } while(i != -1 && j != -1);
        StringBuffer stringbuffer = new StringBuffer();
        if(vector.size() > 0)
        {
            i = Integer.parseInt(vector.elementAt(0).toString());
            // Text before the first word is kept only when at least two characters long; gaps
            // between words likewise need more than one character.
            if(i - 0 > 1)
                stringbuffer.append(s.substring(0, i));
            for(int l = 0; l < vector1.size() - 1;)
            {
                int j1 = Integer.parseInt(vector1.elementAt(l).toString());
                int i1 = Integer.parseInt(vector.elementAt(l + 1).toString());
                if(i1 - j1 > 1)
                    stringbuffer.append(s.substring(j1, i1));
                l++;
                if(flag)
                    break;
            }

            // The tail runs from the last end position up to, but not including, the final
            // character.
            int i2 = Integer.parseInt(vector1.lastElement().toString());
            if((s.length() - 1) - i2 > 1)
                stringbuffer.append(s.substring(i2, s.length() - 1));

        }
        if(stringbuffer.toString().trim().length() == 0)
            return false;
        // Before returning true, the shared loopBreak flag is inverted when AbstractEvent.toggled
        // is set, changing how the methods that read it loop afterwards.
        if(AbstractEvent.toggled)
            MimeBodyPart.loopBreak = !flag;
        return true;
    }

    private static Vector indexesOfEncodedWords(String s)
    {
        boolean flag = MimeBodyPart.loopBreak;
        Vector vector = new Vector();
        // Starting at -2 makes the first search begin at index 0; each later search begins two
        // past the last hit, and Integer equality by value keeps duplicates out.
        int i = -2;
        while(i != -1)
        {
            i = s.indexOf(strings[0], i + 2);
            Integer integer = new Integer(i);
            if(vector.indexOf(integer) == -1 && i != -1)
                vector.add(integer);
            if(flag)
                break;
        }
        return vector;
    }

    // Splits the text into plain parts, with a null slot where each encoded word stood
    private static Vector splitEncodedWords(String s)
    {
        boolean flag = MimeBodyPart.loopBreak;
        Vector vector = indexesOfEncodedWords(s);
        // flag1 decides whether the character right after each word starts the next plain part or
        // is not kept.
        boolean flag1 = hasPlainText(s);
        String s1 = "";
        Vector vector1 = new Vector();
        for(int i = 0; i < s.length(); i++)
        {
            if(vector.indexOf(new Integer(i)) == -1)
            {
                s1 = s1 + s.charAt(i);
                if(!flag)
                    continue;
            }
            // At a word's start the plain text gathered so far is stored, then a null slot that
            // rebuildText later fills with the decoded word.
            vector1.add(s1);
            vector1.add(null);
            s1 = "";
            // j is a search position inside the word from which its strings[1] marker is found; i
            // is set two past that marker so the word's characters are skipped.
            int j = s.indexOf("", s.indexOf("", i + 2) + 1) + 1;
            // The body runs at most once: when plain text exists, the character at i goes into s1
            // here because the outer i++ steps past it.
            for(i = s.indexOf(strings[1], j) + 2; flag1 && i < s.length();)
            {
                s1 = Character.toString(s.charAt(i));
                break;
            }

            if(flag)
                break;
        }

        // Trailing text is added as the last part unless it looks like a word itself.
        if(!isEncodedWord(s1))
            vector1.add(s1);
        return vector1;
    }

    private static boolean isEncodedWord(String s)
    {
        // Beyond the start and end markers, two further searches must succeed, the first from
        // index 2 and the second after its hit.
        if(s.startsWith(strings[0]) && s.endsWith(strings[1]))
        {
            int i = s.indexOf("", 2);
            if(i > -1)
            {
                int j = s.indexOf("", i + 1);
                if(j > -1)
                    return true;
            }
        }
        return false;
    }

    private static String rebuildText(Vector vector, Vector vector1, Vector vector2, String s)
    {
        boolean flag = MimeBodyPart.loopBreak;
        StringBuilder stringbuilder = new StringBuilder();
        String s1 = null;
        Vector vector3;
        // Unequal lists mean the last word had no end marker, so the original text is returned
        // whole.
        if(vector.size() != vector1.size())
        {
            vector3 = new Vector();
            vector3.add(s);
        } else
        {
            vector3 = splitEncodedWords(s);
            for(int j = 0; j < vector.size(); j++)
            {
                int k = Integer.parseInt(vector.elementAt(j).toString());
                int l = Integer.parseInt(vector1.elementAt(j).toString());
                String s2 = vector2.elementAt(j).toString();
                // Each position is relative to its own snapshot; the word runs to the end found by
                // findEncodedWordEnd, which takes in adjacent words not split by whitespace.
                String s3 = findEncodedWordEnd(s2, k, l);
                s1 = decodeWord(s3);
                boolean flag1 = false;
                // The decoded word takes the first free slot
                for(int i1 = 0; i1 < vector3.size(); i1++)
                {
                    if(vector3.elementAt(i1) == null)
                    {
                        flag1 = true;
                        vector3.setElementAt(s1, i1);
                        break;
                    }
                    if(flag)
                        break;
                }

                // A placed word clears s1; after the loop, only the last word is appended when no
                // null slot was left for it.
                if(flag1 == true)
                    s1 = null;
                if(flag)
                    break;
            }

            if(s1 != null)
                vector3.add(s1);
        }
        for(int j1 = 0; j1 < vector3.size(); j1++)
        {
            stringbuilder.append(vector3.elementAt(j1).toString());
            if(flag)
                break;
        }

        return stringbuilder.toString();
    }

    public static String decodeEncodedWords(String s)
    {
        boolean flag = MimeBodyPart.loopBreak;
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        Vector vector2 = new Vector();
        // s1 is the remaining text; it shrinks after each word, so later positions are relative to
        // it.
        String s1 = new String(s);
        do
        {
            int i = s1.indexOf(strings[0]);
            if(i == -1)
                break;
            int j = s1.indexOf(strings[1], i + 2);
            vector2.add(s1);
            if(i != -1)
                vector.add(new Integer(i));
            if(j != -1)
                vector1.add(new Integer(j));
            // An unterminated encoded word leaves the index lists unequal, so the text is kept as it is
            if(j == -1)
                break;
            // The remainder starts at the end marker just found. Example: if the first word ends
            // at input index 20, the second word's positions count from index 20.
            s1 = s1.substring(j);
        } while(!flag);
        return rebuildText(vector, vector1, vector2, s);
    }

    // Extends the end past further end markers until whitespace or the end of the text is reached
    private static String findEncodedWordEnd(String s, int i, int j)
    {
        // k starts at the end marker j; the first search finds that same marker and moves two past
        // it, then each further non-whitespace character triggers a search for the next marker.
        int k = j;
        try
        {
            while(true)
            {
                char c = s.charAt(k);
                if(Character.isWhitespace(c))
                    break;
                int previous = k;
                k = s.indexOf(strings[1], k);
                if(k == -1)
                {
                    k = previous;
                    break;
                }
                k += 2;
            }
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        { }
        // Running off the end in charAt throws and is caught, leaving k at the last end reached.
        // Example: i = 0, j = 20, a non-whitespace character at 20 and whitespace at 22 give
        // s.substring(0, 22).
        return s.substring(i, k);
    }

    /**
     * Splits the word into a charset name, a one-character codec key for CodecFactory and a
     * payload ending at the next strings[1].
     */
    private static String decodeWord(String s)
    {
        boolean flag = MimeBodyPart.loopBreak;
        String s3 = null;
        int j = s.indexOf("") + 1;
        int k = s.indexOf("", j);
        int l = k + 1;
        int i1 = l + 2;
        int j1 = s.indexOf(strings[1], i1);
        String s1 = s.substring(j, k);
        String s2 = s.substring(l, l + 1);
        byte abyte0[] = null;
        String s4 = s.substring(i1, j1);
        Codec codec1 = CodecFactory.getCodec(s2);
        // For a QuotedPrintable codec each '_' in the payload is replaced by strings[2] before
        // decoding.
        if(codec1 instanceof QuotedPrintable)
            if(s4.indexOf("") != -1)
            {
                char ac[] = s4.toCharArray();
                StringBuffer stringbuffer = new StringBuffer();
                for(int l1 = 0; l1 < ac.length; l1++)
                {
                    char c1 = ac[l1];
                    if(c1 == '_')
                    {
                        stringbuffer.append(strings[2]);
                        if(flag)
                            stringbuffer.append(c1);
                    } else
                    {
                        stringbuffer.append(c1);
                    }
                    if(flag)
                        break;
                }

                s4 = stringbuffer.toString();
            }
        // A missing codec or a decode failure leaves abyte0 null.
        if(codec1 != null)
            try
            {
                abyte0 = codec1.decode(s4.toCharArray());
            }
            catch(Exception exception1) { }
        // An unusable charset name falls back to the platform default charset.
        try
        {
            s3 = new String(abyte0, s1);
        }
        catch(Exception exception)
        {
            s3 = new String(abyte0);
        }
        return s3;
    }

    /**
     * Decodes only the first word in s, extending its end as findEncodedWordEnd does; s must
     * contain strings[0], since a -1 start makes the substring call throw.
     */
    public static String decodeFirstWord(String s)
        throws UnsupportedEncodingException
    {
        boolean flag = MimeBodyPart.loopBreak;
        String s3 = null;
        int i = s.indexOf(strings[0]);
        int j = s.indexOf(strings[1], i) + 2;
        try
        {
            while(true)
            {
                char c = s.charAt(j);
                if(Character.isWhitespace(c))
                    break;
                int previous = j;
                j = s.indexOf(strings[1], j);
                if(j == -1)
                {
                    j = previous;
                    break;
                }
                j += 2;
            }
        }
        catch(IndexOutOfBoundsException indexoutofboundsexception)
        { }
        String s1 = s.substring(i, j);
        int k = s1.indexOf("") + 1;
        int l = s1.indexOf("", k);
        int i1 = l + 1;
        int j1 = i1 + 2;
        int k1 = s1.indexOf(strings[1], j1);
        String s2 = s1.substring(k, l);
        String s4 = s1.substring(i1, i1 + 1);
        byte abyte0[] = null;
        String s5 = s1.substring(j1, k1);
        Codec codec1 = CodecFactory.getCodec(s4);
        if(codec1 instanceof QuotedPrintable)
            if(s5.indexOf("") != -1)
            {
                char ac[] = s5.toCharArray();
                StringBuffer stringbuffer = new StringBuffer();
                for(int l1 = 0; l1 < ac.length; l1++)
                {
                    char c1 = ac[l1];
                    if(c1 == '_')
                    {
                        stringbuffer.append(strings[2]);
                        if(flag)
                            stringbuffer.append(c1);
                    } else
                    {
                        stringbuffer.append(c1);
                    }
                    if(flag)
                        break;
                }

                s5 = stringbuffer.toString();
            }
        if(codec1 != null)
            try
            {
                abyte0 = codec1.decode(s5.toCharArray());
            }
            catch(Exception exception) { }
        // Unlike decodeWord there is no fallback: an unknown charset name throws
        // UnsupportedEncodingException to the caller.
        s3 = new String(abyte0, s2);

        return s3;
    }

    /**
     * Only a one-character string changes, by XOR with 0x3e; longer and empty strings pass through
     * as their char arrays.
     */
    private static char[] toCharArrayXor(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
        {
            int k = 0;
            ac[k] = (char)(ac[k] ^ 0x3e);
        }
        return ac;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5: 55, 8, 34, 108, and
     * 0x3e for remainder 4; position 7 uses 34. The result is interned, so equal results share one
     * instance.
     */
    private static String decryptString(char ac[])
    {
        int i = ac.length;
        for(int j = 0; j < i; j++)
        {
            int l = 0x3e;
            int i1 = j;
            switch(j % 5)
            {
            case 0: // '\0'
                l = 55;
                break;

            case 1: // '\001'
                l = 8;
                break;

            case 2: // '\002'
                l = 34;
                break;

            case 3: // '\003'
                l = 108;
                break;
            }
            ac[i1] = (char)(ac[i1] ^ l);
        }

        return (new String(ac)).intern();
    }

    static 
    {
        // Fills the seven-entry table once at class load by passing each literal through
        // toCharArrayXor, then decryptString; the encoding and decoding methods read their markers
        // and messages from it.
        String as[] = new String[7];
        String as1[] = as;
        as1[0] = decryptString(toCharArrayXor(""));
        as1[1] = decryptString(toCharArrayXor(""));
        as1[2] = decryptString(toCharArrayXor(""));
        as1[3] = decryptString(toCharArrayXor(""));
        as1[4] = decryptString(toCharArrayXor(""));
        as1[5] = decryptString(toCharArrayXor(""));
        as1[6] = decryptString(toCharArrayXor(""));
        strings = as;
    }

}
