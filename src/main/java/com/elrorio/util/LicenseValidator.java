package com.elrorio.util;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * A utility class that validates string encoded product license.
 */
public class LicenseValidator {

    /**
     * Strings used during validation. The array item indexes are used by the methods code.
     */
    private static final String encodedStrings[] = {
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) ),
            decodeString( toKeyedChars( "" ) )
    };

    /**
     * The key part of the packet
     */
    private String key = encodedStrings[9];

    /**
     * The character that is used to mask the packet content
     */
    private char keyMask = 'j';

    /**
     * Any message that is returned during the check process.
     */
    private StringBuffer message = new StringBuffer();

    /**
     * Check if the packet is a valid license key.
     *
     * @return boolean, true if the key is valid
     */
    public boolean isValid() {
        // check to see if we have a valid key
        boolean validKey = true;
        boolean productExpired = false;
        String productName = null;
        Date dateLimit = null;
        Date startDate = null;
        try {
            if ( key.length() == 9 && key.endsWith( encodedStrings[1] ) ) return true;

            // Decrypt the file and get the values
            String str = decrypt( key, keyMask );
            StringTokenizer tokens = new StringTokenizer( str, "" );

            if ( tokens.countTokens() == 4 ) {

                // Extract the product name
                productName = tokens.nextToken();
                String versionType = tokens.nextToken();

                try {

                    // Get the dates from the string
                    startDate = new Date( Long.parseLong( tokens.nextToken() ) );
                    dateLimit = new Date( Long.parseLong( tokens.nextToken() ) );
                    Date today = new Date();
                    if ( dateLimit.before( startDate ) ) {
                        validKey = false;
                        message.append( encodedStrings[8] + dateLimit.toString() + encodedStrings[5] );
                    }

                    // Check the time limit for this version type
                    if ( versionType.equals( "" ) ) {
                        if ( today.after( dateLimit ) ) {
                            productExpired = true;
                        }
                        else if ( ( dateLimit.getTime() - today.getTime() ) > 86400000l * 60 ) {
                            validKey = false;
                            message.append( encodedStrings[0] + today.toString() + encodedStrings[3] );
                        }
                    }
                }
                catch ( NumberFormatException numberFormatException ) {
                    validKey = false;
                }
            }
            else {
                validKey = false;
            }
        }
        catch ( Exception e ) {
            validKey = false;
        }

        // create the message here
        if ( productExpired ) {
            message.append( encodedStrings[6] + productName + encodedStrings[4] );
            message.append( dateLimit.toString() );
            message.append( encodedStrings[2] );
            return false;
        }

        if ( !validKey ) {
            message.append( encodedStrings[6] + productName + encodedStrings[7] );
            return false;
        }
        return true;
    }

    /**
     * Encrypt a string using a mask value
     *
     * @param s       input String to be encrypted
     * @param keyMask the character that will be used to mask the string
     * @return the encrypted string
     */
    public String encrypt( String s, char keyMask ) {
        char[] param = s.toCharArray();
        for ( int i = 0; i < param.length; i++ ) {
            param[i] ^= keyMask;
        }
        return new String( param );
    }

    /**
     * Decrypt a string using a mask value
     *
     * @param s       input String to be decrypted
     * @param keyMask the character that will be used to mask the string
     * @return the decrypted string
     */
    public String decrypt( String s, char keyMask ) {
        char[] param = s.toCharArray();
        for ( int i = 0; i < param.length; i++ ) {
            param[i] ^= keyMask;
        }
        return new String( param );
    }

    /**
     * Retrieve any message that was created when checking the license key.
     *
     * @return String
     */
    public String getMessage() {
        return message.toString();
    }

    private static char[] toKeyedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x16;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string literal with a rotating key
    private static String decodeString(char[] toDecode) {
        int c = 0;
        for (int i = 0, length = toDecode.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    c = 92;
                    break;
                case 1:
                    c = 93;
                    break;
                case 2:
                    c = 52;
                    break;
                case 3:
                    c = 1;
                    break;
                default:
                    c = 22;
            }
            toDecode[i] ^= c;
        }
        return new String(toDecode).intern();
    }

}
