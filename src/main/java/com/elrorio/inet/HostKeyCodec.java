/*
 * Converts a KeyedByteMessage to and from one delimited text line. format writes optional key
 * text, optional address bytes as unsigned decimals and the port, separated by FIELD_SEPARATOR and
 * ended by LINE_SEPARATOR. parse splits a line into fields, takes the algorithm and address from
 * fields 1 and 2 with caller defaults for empty ones, and the port from field 3. Malformed input
 * fails through Assert or Integer.parseInt.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

/**
 * Formats and parses the textual form of a {@link KeyedByteMessage}.
 */
public final class HostKeyCodec {
    private static final String FIELD_SEPARATOR = "";  //$NON-NLS-1$
    private static final String LINE_SEPARATOR  = "";    //$NON-NLS-1$
    /**
     * Used twice: as the minimum field count parse accepts and as the exact number of address
     * bytes.
     */
    private static final int    ADDRESS_LENGTH  = 4;
    
    private static final String[] strings =
       { decode(prepare("")), //$NON-NLS-1$
                                decode(prepare(""))  //$NON-NLS-1$
    };
    
                                

    /**
     * Encodes a key message as a string.
     */
    public static String format(KeyedByteMessage keyedMessage, boolean showAlgorithm, boolean showAddress) {
        byte[]             key     = keyedMessage.getAddress();
        int                port    = keyedMessage.getPort();
        StringBuffer       result  = new StringBuffer();
        
        result.append(""); //$NON-NLS-1$
            
        // The key text is left out when showAlgorithm is false, but the separator after it is
        // still written so later fields keep their positions.
        if (showAlgorithm) 
            result.append(keyedMessage.getKey());
        
        result.append(FIELD_SEPARATOR);
        
        if (showAddress) 
            for (int i = 0; i < key.length; i++) {
                result.append((i > 0) ? FIELD_SEPARATOR : ""); //$NON-NLS-1$
                // Masking with 0xFF prints each byte unsigned, so byte -1 becomes 255.
                result.append(key[i] & 0xFF);
            }
            
        result.append(FIELD_SEPARATOR);    
        result.append(port);
        result.append(LINE_SEPARATOR);
        
        return result.toString();
    }

    /**
     * Decodes a KeyedByteMessage from its string representation.
     */
    public static KeyedByteMessage parse(String line, ChannelStatus defaultAlgorithm, byte[] defaultKey) {
        // Fields 1 to 3 are read below; field 0 is not used.
        String[]        chunks    = StringTools.split(line, FIELD_SEPARATOR, true);  
        int             port;
        byte[]          key;
        ChannelStatus       algorithm;
        
        // Fewer than four fields fails here with the first message string.
        Assert.greaterOrEqual(chunks.length, ADDRESS_LENGTH, strings[0]);
        
        if (chunks[1].length() > 0) 
            algorithm = ChannelStatus.fromValue(chunks[1]);
        else
            algorithm = defaultAlgorithm;
            
        Assert.notNull(algorithm);
            
        if (chunks[2].length() > 0) {
            key        = new byte[ADDRESS_LENGTH];
            
            String[] bytes = StringTools.split(chunks[2], FIELD_SEPARATOR, false);
            Assert.areEqual(bytes.length, ADDRESS_LENGTH, strings[1]);
            
            // parseInt followed by a byte cast keeps the low 8 bits, so "255" gives -1 and "300"
            // gives 44.
            for (int i = 0; i < key.length; i++)
                key[i] = (byte) Integer.parseInt(bytes[i]);
        } else 
            key = defaultKey;
        
        Assert.notNull(key);
        // A non-numeric port throws NumberFormatException.
        port = Integer.parseInt(chunks[3]);
        
        return new KeyedByteMessage(key, port, algorithm);
    }

    /**
     * Prevents instances; the class is used only through its static methods.
     */
    private HostKeyCodec() {}

    /**
     * Turns a masked constant into characters; a single character gets an extra XOR.
     */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x38;
        }
        return chars;
    }

    /**
     * Unmasks an XOR-masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 30;
                    break;
                default:
                    key = 56;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
