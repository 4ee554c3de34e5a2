/*
 * Serializes a PgpKeystore to a stream and reads it back. write emits the public-key section and
 * then the secret-key section, and read consumes them in that same order, so the two orders must
 * stay in step. Each section is an Int32 count followed by one alias block and one encoded
 * key-ring block per entry, both written through ArbitraryLengthDataCodec. Any failure in either
 * direction is rethrown as an IOException by IOTools.ioException.
 */
package com.elrorio.pgp;

import com.elrorio.util.CollectionTools;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataWriter;
import com.elrorio.util.serialization.codecs.ArbitraryLengthDataCodec;
import com.elrorio.util.serialization.codecs.Int32Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

public class
     PGPKeystoreCodec
        implements
            DataCodec<PgpKeystore>{

    public
        DataWriter<PgpKeystore>
            write(
                    PgpKeystore keystore,
                    OutputStream outputStream)
                throws
                    IOException{

                // Catching Exception also wraps unchecked failures, such as a null ring returned
                // for an alias, so callers only ever see IOException.
                try {
                    writePublicKeys(keystore, outputStream);
                    writeSecretKeys(keystore, outputStream);
                    return this;
                } catch (Exception e) {
                    throw
                        IOTools.ioException(e);
                }
            }

    public
        PgpKeystore
            read(InputStream inputStream)
                throws
                    IOException{

                try {
                    // The public section has to be read first because write puts it first; a
                    // stream that ends partway through either section surfaces as an IOException.
                    Map<String, PGPPublicKeyRing> publicKeys = readPublicKeys(inputStream);
                    Map<String, PGPSecretKeyRing> secretKeys = readSecretKeys(inputStream);
                    return new PgpKeystore(publicKeys, secretKeys);
                } catch (Exception e) {
                    throw
                        IOTools.ioException(e);
                }
            }

    private
        void
            writePublicKeys(
                PgpKeystore keystore,
                OutputStream outputStream)
                throws
                    Exception{

                // Only aliases from the public map are written here, so a public ring that
                // findPublicKey would derive from a secret ring is never stored as its own entry.
                String[] aliases = keystore.getPublicAliases();
                // The count goes first so readPublicKeys knows how many alias and ring pairs
                // follow; an empty keystore writes just a count of 0.
                new Int32Codec().write(aliases.length, outputStream);
                ArbitraryLengthDataCodec codec = new ArbitraryLengthDataCodec();
                for (String alias : aliases) {
                    codec.write(
                        alias.getBytes(CHARSET),
                        outputStream);
                    codec.write(
                        keystore.findPublicKey(alias).getEncoded(),
                        outputStream);
                }
            }

    private
        void
            writeSecretKeys(
                PgpKeystore keystore,
                OutputStream outputStream)
                throws
                    Exception{

                String[] aliases = keystore.getSecretAliases();
                new Int32Codec().write(aliases.length, outputStream);
                ArbitraryLengthDataCodec codec = new ArbitraryLengthDataCodec();
                for (String alias : aliases) {
                    codec.write(
                        alias.getBytes(CHARSET),
                        outputStream);
                    codec.write(
                        keystore.findSecretKey(alias).getEncoded(),
                        outputStream);
                }
            }

    private
        Map<String, PGPPublicKeyRing>
            readPublicKeys(
                InputStream inputStream)
                    throws
                        Exception{

                // A count of zero or less leaves the loop unrun and returns an empty map.
                int count = new Int32Codec().read(inputStream);
                Map<String, PGPPublicKeyRing> publicKeys = CollectionTools.newMap();
                ArbitraryLengthDataCodec codec = new ArbitraryLengthDataCodec();
                for (int i = 0; i < count; i++) {
                    // Java evaluates arguments left to right, so the alias block is consumed
                    // before the ring block, matching the write order. If an alias appears twice,
                    // Map.put keeps the later ring.
                    publicKeys.put(
                        new String(codec.read(inputStream), CHARSET),
                        new PGPPublicKeyRing(codec.read(inputStream)));
                }
                return publicKeys;
            }

    private
        Map<String, PGPSecretKeyRing>
            readSecretKeys(
                    InputStream inputStream)
                        throws
                            Exception{

                // Mirrors readPublicKeys and starts right where that method stopped reading the
                // stream.
                int count = new Int32Codec().read(inputStream);
                Map<String, PGPSecretKeyRing> secretKeys = CollectionTools.newMap();
                ArbitraryLengthDataCodec codec = new ArbitraryLengthDataCodec();
                for (int i = 0; i < count; i++) {
                    secretKeys.put(
                        new String(codec.read(inputStream), CHARSET),
                        new PGPSecretKeyRing(codec.read(inputStream)));
                }
                return secretKeys;
            }

    /**
     * CHARSET is the encoding for alias bytes in both write and read, so aliases are decoded with
     * the same charset they were encoded with. It is built once at class load by passing the
     * masked characters through toMaskedChars and then unmaskString.
     */
    private static final String CHARSET = unmaskString(toMaskedChars(""));

    private static
        char[]
            toMaskedChars(String s){

                // Only a one-character input has its character XORed with 0x2a; empty and longer
                // inputs come back unchanged as a char array.
                char[] chars = s.toCharArray();
                if (chars.length == 1) {
                    chars[0] ^= 0x2a;
                }
                return chars;
            }

    private static
        String
            unmaskString(char[] chars){

                // Each character is XORed in place with a key chosen by its position modulo 5. For
                // example, position 0 uses 45 and position 6 uses 52, because 6 % 5 is 1.
                for (int i = 0; i < chars.length; i++) {
                    int key;
                    switch (i % 5) {
                        case 0:
                            key = 45;
                            break;
                        case 1:
                            key = 52;
                            break;
                        case 2:
                            key = 1;
                            break;
                        case 3:
                            key = 52;
                            break;
                        default:
                            key = 42;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ key);
                }
                // The result is interned, so equal strings share one instance.
                return new String(chars).intern();
            }

}
