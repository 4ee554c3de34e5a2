package com.elrorio.util.keystore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Key pair created date assembler utility.
 */
public class KeyPairMapAssembler$DateAssembler {

    private KeyPairMapAssembler$DateAssembler() {}

    /**
     * Writes created dates to an output stream.
     * @param map key pair map
     * @param output output stream
     * @throws IOException
     */
    public static void write(KeyPairMap map, OutputStream output) throws IOException {

        /* variable used to stop a for loop */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        String[] aliases = map.getAliases();

        for (int i = 0; i < aliases.length; i++) {

            KeyPairRecord keyPair = map.get(aliases[i]);

            Int64.writeValue(keyPair.getCreationDate().getTime(), output);

            /* exit the "for" block */
            if (breakFlag) break;
        }
    }

    /**
     * Reads created dates from an input stream.
     * @param keyPairs key pairs
     * @param input input stream
     * @throws IOException
     */
    public static void read(KeyPairRecord[] keyPairs, InputStream input) throws IOException {

        /* variable used to stop a for loop */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        if (input.available() == 0) {

            /* created dates are optional and may be absent from the stream */
            return;
        }

        for (int i = 0; i < keyPairs.length; i++) {

            keyPairs[i].setCreationDate(new Date(Int64.readValue(input)));

            /* exit the "for" block */
            if (breakFlag) break;
        }
    }

}
