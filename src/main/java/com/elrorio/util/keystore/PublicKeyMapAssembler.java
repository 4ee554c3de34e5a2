package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * This class is a binary assembler of public key mappings.
 * This class is not to be instantiated since it is to be used as a utility class.
 */
public class PublicKeyMapAssembler {

    static final String[] SUPPORTED_ALGORITHMS = new String[] {
        decode(toKeyChars("")),
        decode(toKeyChars("")),
        decode(toKeyChars(""))
    };
    
    private static final String aliasTag = decode(toKeyChars(""));
    
    public static void write(
        PublicKeyMap privKeys, 
        OutputStream out) 
    throws IOException {
    	int f = KeyPairRecord.breakFlag;
        try {
            String[] aliases = privKeys.getAliases();

            // write number of keys stored in map
            Uint32.writeValue(aliases.length, out);

            for (int i = 0; i < aliases.length; i++) {
                String alias = aliases[i];

                // write entry alias field
                Data.writeValue(alias, aliasTag, out);

                // write key value filed
                PublicKeyMapAssembler$KeyAssembler.write(privKeys.get(alias).getKey(), out);

                if (f != 0) break;
            }
            
            // write creation date
            PublicKeyMapAssembler$DateAssembler.write(privKeys, out);
        }
        catch (Throwable error) {
            throw IOTools.ioException(error);
        }
        finally {
            IOTools.close(out);
        }
    }

    public static PublicKeyMap read(
        InputStream in) 
    throws IOException {
    	int f = KeyPairRecord.breakFlag;
        try {
            int numberOfKeys = (int) Uint32.readValue(in); // get number of keys
            PublicKeyMap map = new PublicKeyMap();

            PublicKeyRecord[] records = new PublicKeyRecord[numberOfKeys];
            for (int i = 0; i < numberOfKeys; i++) {
                // get alias
                String alias = Data.readValue(in, aliasTag);
                // get public key
                PublicKey pubKey = PublicKeyMapAssembler$KeyAssembler.read(in);
                
                records[i] = new PublicKeyRecord(pubKey);
                // put record into map
                map.set(alias, records[i]);
                
                if (f != 0) break;
            }
            
            // restore creation date if any
            PublicKeyMapAssembler$DateAssembler.read(records, in);
            
            return map;
        }
        catch (Throwable error) {
            throw IOTools.ioException(error);
        }
        finally {
            IOTools.close(in);
        }
    }

    /**
     * Default constructor.
     */
    private PublicKeyMapAssembler() {
    }

    
    // decoding of the class's obfuscated string literals
    private static char[] toKeyChars(String s) { char[] r = s.toCharArray(); if (r.length == 1) r[0] ^= 'K'; return r; } private static String decode(char[] chars) { for (int i = 0; i < chars.length; i++) { int key; switch (i % 5) { case 0: key = 107; break; case 1: key = 49; break; case 2: key = 119; break; case 3: key = 26; break; default: key = 75; } chars[i] ^= key; } return new String(chars).intern(); }
}
