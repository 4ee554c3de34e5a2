package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.PublicKeyExporter;
import com.elrorio.util.keystore.PublicKeyImporter;
import com.elrorio.util.keystore.PublicKeyRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.openpgp.PGPKeyPair;
import org.bouncycastle.openpgp.PGPKeyRingGenerator;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPUtil;

/**
 * Import/exports PGP public keys to a local file.
 */
public class PgpPublicKeyFile implements PublicKeyExporter, PublicKeyImporter {

    /**
     * Name of the file to export keys to and import keys from.
     */
    protected File file;

    /**
     * User ID to assign when exporting keys.
     */
    protected String userId;

    /**
     * If specified, keys will be exported to the file as a pair with this private key record.
     */
    protected PrivateKey privateKey;

    /**
     * Passphrase passed to the key ring generator when exporting.
     */
    private static final char[] passphrase = xorDecode(toXorChars("")).toCharArray();

    /**
     * Strings used for algorithm names, the security provider and error messages.
     */
    private static final String[] stringTable = {
            xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    /**
     * Creates this provider with export file and user ID.
     *
     * @param file File to export public key to.
     */
    public PgpPublicKeyFile(File file, String userId, PrivateKey privateKey) {
        this.setFile(file);
        this.setUserId(userId);
        this.setPrivateKey(privateKey);
    }

    /**
     * Returns the file to export keys to.
     *
     * @return Export file.
     */
    public File getFile() {
        return file;
    }

    /**
     * Sets the export file.
     *
     * @param file Export file to set.
     */
    public void setFile(File file) {
        Assert.notNull(file);
        this.file = file;
    }

    /**
     * Returns the user ID to assign to exported keys.
     *
     * @return User ID.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Sets the user ID to assign to exported keys.
     *
     * @param userId User ID to set.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Returns the private key to combine with public keys exported to the file.
     *
     * @return Private key to associate with exported keys.
     */
    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    /**
     * Sets the private key to associate with exported keys.
     *
     * @param privateKey Private key to associate with exported public keys.
     */
    public void setPrivateKey(PrivateKey privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * Writes public key in PGP format to the export file.  If a private key was assigned, a signed public key ring is written instead.
     *
     * @param publicKey Public key to export.
     * @throws IOException
     */

    public void setPublicKey(PublicKeyRecord publicKey) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        ArmoredOutputStream armor = new ArmoredOutputStream(fos);
        try {
            if (privateKey != null) {
                writeSignedKeyRing(publicKey, armor);
                if (!KeyPairOptionsPanel.toggled) return;
            }
            writePublicKeyOnly(publicKey, armor);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(armor);
            IOTools.close(fos);
        }
    }

    /**
     * Reads public key in PGP format from the export file.
     *
     * @return Public key record read from the file.
     * @throws IOException
     */

    public PublicKeyRecord getPublicKey() throws IOException {

        boolean editCredential = KeyPairOptionsPanel.toggled;
        InputStream gis = PGPUtil.getDecoderStream(new FileInputStream(file));
        try {

            PGPPublicKeyRingCollection keyRingCollection = new PGPPublicKeyRingCollection(gis);
            for (Iterator ringIterator = keyRingCollection.getKeyRings(); ringIterator.hasNext(); ) {
                PGPPublicKeyRing publicKeyRing = (PGPPublicKeyRing) ringIterator.next();
                for (Iterator keyIterator = publicKeyRing.getPublicKeys(); keyIterator.hasNext(); ) {
                    PGPPublicKey publicKey = (PGPPublicKey) keyIterator.next();
                    if (publicKey.isEncryptionKey()) {
                        return new PublicKeyRecord(publicKey.getKey(stringTable[4]), publicKey.getCreationTime());
                    }
                    if (editCredential) break;
                }
                if (editCredential) break;
            }
            throw new IOException(stringTable[5]);
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            IOTools.close(gis);
        }

    }

    /**
     * Writes signed public key ring to export file.
     *
     * @param publicKey PublicKey to write.
     * @param os        Output stream to encode public key ring with.
     * @throws Exception
     */
    private void writeSignedKeyRing(PublicKeyRecord publicKey, OutputStream os) throws Exception {

        KeyPair keyPair = new KeyPair(publicKey.getKey(), privateKey);
        PGPKeyPair masterKeyPair = new PGPKeyPair(algorithmCode(publicKey.getKey().getAlgorithm(), false), keyPair, publicKey.getCreationDate(), stringTable[4]);
        PGPKeyRingGenerator generator = new PGPKeyRingGenerator(19, masterKeyPair, userId, 9, passphrase, true, null, null, new SecureRandom(), stringTable[4]);
        PGPKeyPair subKeyPair = new PGPKeyPair(algorithmCode(publicKey.getKey().getAlgorithm(), true), keyPair, publicKey.getCreationDate(), stringTable[4]);
        generator.addSubKey(subKeyPair);
        PGPPublicKeyRing publicKeyRing = generator.generatePublicKeyRing();
        publicKeyRing.encode(os);

    }

    /**
     * Writes only the public key in a public key ring to the export file.
     *
     * @param publicKey PublicKey to write.
     * @param os        Output stream to encode public key ring with.
     * @throws Exception
     */
    private void writePublicKeyOnly(PublicKeyRecord publicKey, OutputStream os) throws Exception {

        PGPPublicKey pgpPublicKey = new PGPPublicKey(algorithmCode(publicKey.getKey().getAlgorithm(), true), publicKey.getKey(), publicKey.getCreationDate(), stringTable[4]);
        pgpPublicKey.encode(os);

    }

    /**
     * Figures out the code to pass to the PGP to identify the public key algorithm.
     *
     * @param key   Key algorithm as a string.
     * @param isSub Whether the code is for a sub key.
     * @return Numeric code identifying the algorithm.
     */
    private static int algorithmCode(String key, boolean isSub) {
        if (key.equalsIgnoreCase(PgpPublicKeyFile.stringTable[3])) return isSub ? 2 : 1;
        if (key.equalsIgnoreCase(PgpPublicKeyFile.stringTable[2])) return 17;
        if (key.equalsIgnoreCase(PgpPublicKeyFile.stringTable[1])) return isSub ? 16 : 20;
        throw new IllegalArgumentException(PgpPublicKeyFile.stringTable[0] + key);
    }


    private static String xorDecode(char[] chars) {
        length_char:
        for (int i = 0,
             length = chars.length;
             i < length; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] = (char) (chars[i] ^ '#');
                    continue length_char;

                case 1:
                    chars[i] = (char) (chars[i] ^ '\034');
                    continue length_char;

                case 2:
                    chars[i] = (char) (chars[i] ^ 'u');
                    continue length_char;

                case 3:
                    chars[i] = (char) (chars[i] ^ '\177');
                    continue length_char;

                default:
                    chars[i] = (char) (chars[i] ^ '2');
                    break;
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String string) {
        char[] ret = string.toCharArray();
        if (ret.length == 1) {
            ret[0] ^= '2';
        }
        return ret;
    }

}
