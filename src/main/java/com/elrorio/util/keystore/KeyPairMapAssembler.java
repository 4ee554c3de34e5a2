package com.elrorio.util.keystore;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.cert.Certificate;

/**
 * Assembles a key pair map.
 * Writes and reads the data of a key pair map to and from an I/O stream.
 */
public class KeyPairMapAssembler {

    private static final String label = decodeToString(decodeToChars(""));

    private KeyPairMapAssembler() {}

    /**
     * Writes key pairs located in a key pair map to an output stream.
     * @param map key pair map
     * @param output output stream
     * @throws IOException
     */
    public static void write(KeyPairMap map, OutputStream output) throws IOException {

        /* variable used to stop a for loop */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        try {

            String[] aliases = map.getAliases();

            Uint32.writeValue(aliases.length, output);

            for (int i = 0; i < aliases.length; i++) {

                String alias = aliases[i];

                Data.writeValue(alias, label, output);

                KeyPairRecord keyPair = map.get(alias);

                KeyPairMapAssembler$KeyPairAssembler.write(keyPair.getKeyPair(), output);

                KeyPairMapAssembler$CertificateAssembler.write(keyPair.getCertificates(), output);

                /* exit the "for" block */
                if (breakFlag) break;
            }

            KeyPairMapAssembler$DateAssembler.write(map, output);
        }

        catch (Throwable throwable) {
            throw IOTools.ioException(throwable);
        }
    }

    /**
     * Reads key pairs from an input stream and stores them in a key pair map.
     * @param input input stream
     * @return key pair map
     * @throws IOException
     */
    public static KeyPairMap read(InputStream input) throws IOException {

        /* variable used to stop a for loop */
        boolean breakFlag = KeyPairRecord.breakFlag != 0;

        try {

            int count = (int)Uint32.readValue(input);

            KeyPairMap map = new KeyPairMap();

            KeyPairRecord[] keyPairs = new KeyPairRecord[count];

            for (int i = 0; i < count; i++) {

                String alias = Data.readValue(input, label);

                KeyPair pair = KeyPairMapAssembler$KeyPairAssembler.read(input);

                Certificate[] certificates = KeyPairMapAssembler$CertificateAssembler.read(input);

                keyPairs[i] = new KeyPairRecord(pair, certificates);

                map.set(alias, keyPairs[i]);

                /* exit the "for" block */
                if (breakFlag) break;
            }

            KeyPairMapAssembler$DateAssembler.read(keyPairs, input);

            return map;
        }

        catch (Throwable throwable) {
            throw IOTools.ioException(throwable);
        }
    }

    private static char[] decodeToChars(
        String encoded) {

        char[] chars = encoded.toCharArray();

        if (chars.length == 1) {

            chars[0] ^= 67;
        }

        return chars;
    }

    private static String decodeToString(char[] chars) {

        for (int i = 0, j, length = chars.length; i < length; i++) {

            switch (i % 5) {

                case 0:
                    j = 74;
                    break;

                case 1:
                    j = 111;
                    break;

                case 2:
                    j = 94;
                    break;

                case 3:
                    j = 97;
                    break;

                default:
                    j = 67;
                    break;
            }

            chars[i] = (char)(chars[i] ^ j);
        }

        return new String(chars).intern();
    }

}
