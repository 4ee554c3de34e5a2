package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/*
 * Class implements creation date serialization protocol
 */
public class PublicKeyMapAssembler$DateAssembler {

    /**
     * Serializes creation dates of public keys.
     * @param privKeys
     * @param out
     * @throws java.io.IOException
     */
    public static void write(
        PublicKeyMap privKeys,
        OutputStream out)
    throws IOException {
    	int f = KeyPairRecord.breakFlag;
        String[] aliases = privKeys.getAliases();
        for (int i = 0; i < aliases.length; i++) {
            PublicKeyRecord keyRecord = privKeys.get(aliases[i]);

            // write creation date
            Int64.writeValue(keyRecord.getCreationDate().getTime(), out);

            if (f != 0) break;
        }
    }

    /**
     * Restores creation date of keys.
     * @param records
     * @param in
     * @throws java.io.IOException
     */
    public static void read(
        PublicKeyRecord[] records,
        InputStream in)
    throws IOException {
    	int f = KeyPairRecord.breakFlag;
        if (in.available() == 0) return;

            for (int i = 0; i < records.length; i++) {
                long date = Int64.readValue(in);
                records[i].setCreationDate(new Date(date));
                
                if (f != 0) break;
            }
    }
    
    /**
     * This class is not to be instantiated since it is to be used as a helper class.
     */
    private PublicKeyMapAssembler$DateAssembler() {
    }
}
