/*
 * Reads and writes an RSA or DSA key pair as a text file, with begin and end marker lines around a
 * Base64 body. getKeyPair scans for a begin marker and hands the reader to readKeyPair.
 * readKeyPair collects the body, decrypts it when an encryption marker line is present, and
 * rebuilds both keys from a DER sequence of integers. setKeyPair writes only the private key:
 * encrypted with a random salt, an OpenSSL-style derived key and a cipher when the passphrase is
 * not empty, and in plain form otherwise. Marker texts, cipher names and the provider name all
 * come from the lookupStrings table built when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.keystore.KeyPairExporter;
import com.elrorio.util.keystore.KeyPairImporter;
import com.elrorio.util.keystore.KeyPairRecord;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.DSAParameter;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class KeyPairFile implements KeyPairImporter, KeyPairExporter
{

    //~ Instance fields ----------------------------------------------------------------------------------------------------------------------------

    private String       label;
    /**
     * setKeyFile rejects null, and every constructor goes through it.
     */
    protected File       keyFile;
    /**
     * An empty passphrase makes setKeyPair write the key in plain form; the one-argument
     * constructor supplies an empty array.
     */
    protected char[]     passphrase;

    //~ Class fields -------------------------------------------------------------------------------------------------------------------------

    private static final int keySize;

    /**
     * Algorithm name given to the SecretKeySpec on the encrypted write path.
     */
    private static final String algorithm;

    /**
     * Table of marker, prefix, cipher, provider and message texts, addressed by position. Writing
     * and reading must use the same index; for example, entries 8 and 9 open and close every block
     * that is written.
     */
    private static final String lookupStrings[];

    //~ Constructors -------------------------------------------------------------------------------------------------------------------------

    public KeyPairFile(String label, File keyFile, char[] passphrase) {
        // All three setters run, so the null checks on the key file and passphrase apply to every
        // constructor.
        setLabel(label);
        setKeyFile(keyFile);
        setPassphrase(passphrase);
    }

    public KeyPairFile(File keyFile, char[] passphrase) {
        this(null, keyFile, passphrase);
    }

    public KeyPairFile(File keyFile) {
        // Supplies an empty passphrase, so keys written through this instance are stored without
        // encryption.
        this(keyFile, new char[0]);
    }

    //~ Methods ------------------------------------------------------------------------------------------------------------------------------

    /**
     * Gets label
     *
     * @return value of label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets label
     *
     * @param value value of label
     */
    public void setLabel(String value) {
        label = value;
    }

    // ~ Instance methods

    public synchronized File getKeyFile() {
        return keyFile;
    }

    public synchronized void setKeyFile(File keyFile) {
        Assert.notNull(keyFile);
        this.keyFile = keyFile;
    }

    public char[] getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(char[] passphrase) {
        Assert.notNull(passphrase);
        this.passphrase = passphrase;
    }

    /* (non-Javadoc)
     * @see com.elrorio.util.keystore.KeyPairImporter#getKeyPair()
     */
    public synchronized KeyPairRecord getKeyPair() throws IOException {
        // The reader is closed in the finally block on every path, including the exception thrown
        // at end of file.
        BufferedReader reader = new BufferedReader(new FileReader(keyFile));

        try
        {
            String type;
            // Skips lines until one contains either of the two begin markers. The marker that
            // matches picks the key type and the end marker passed to readKeyPair.
            while(true)
            {
                while((type = reader.readLine()) == null)
                {
                    // Fails here when the end of the file is reached without a begin marker.
                    throw new IOException(lookupStrings[2]);
                }
                if(type.indexOf(lookupStrings[4]) != -1)
                {
                    return new KeyPairRecord(readKeyPair(reader, lookupStrings[1], lookupStrings[6]));
                }
                if(type.indexOf(lookupStrings[5]) != -1)
                {
                    return new KeyPairRecord(readKeyPair(reader, lookupStrings[3], lookupStrings[0]));
                }
            }
        }
        finally
        {
            IOTools.close(reader);
        }
    }

    /* (non-Javadoc)
     * @see com.elrorio.util.keystore.KeyPairExporter#setKeyPair(com.elrorio.util.keystore.KeyPairRecord)
     */
    public synchronized void setKeyPair(KeyPairRecord keyPair) throws IOException
    {
        // Opening the FileWriter truncates any existing file before the key is written.
        BufferedWriter writer = new BufferedWriter(new FileWriter(keyFile));
        try
        {
            PrivateKey privateKey = keyPair.getPrivate();
            // A non-empty passphrase selects the encrypted form.
            if(passphrase.length > 0L)
            {
                writeEncryptedKey(privateKey, passphrase, writer);
                if(!ControlFlags.enabled)
                {
                    return;
                }
            }
            writePlainKey(privateKey, writer);
        }
        finally
        {
            IOTools.close(writer);
        }
    }

    private void writeEncryptedKey(PrivateKey privateKey, char[] passphrase, BufferedWriter writer) throws IOException
    {
        // Any key that is not an RSA CRT key is cast to a DSA key, so other key types fail with a
        // ClassCastException.
        boolean isRsa = privateKey instanceof RSAPrivateCrtKey;
        byte[] keyBytes = isRsa ? encodeRsaKey((RSAPrivateCrtKey)privateKey) : encodeDsaKey((DSAPrivateKey)privateKey);

        // The same random salt seeds the key derivation and also serves as the IV in encryptBytes.
        // It is written into the file so that readKeyPair can repeat both steps.
        byte[] salt = generateSalt();
        SecretKey passKey = deriveKey(algorithm, keySize, salt, passphrase);
        byte[] encrypted = encryptBytes(keyBytes, passKey, salt);

        // The same table entry is what readKeyPair receives as its key type and later passes to
        // KeyFactory.
        String encDsaHeader = isRsa ? lookupStrings[1] : lookupStrings[3];
        writeEncryptedBlock(encDsaHeader, encrypted, salt, writer);
    }

    private byte[] encodeRsaKey(RSAPrivateCrtKey rsaKey) throws IOException
    {
        // Builds the PKCS#1 RSA private key structure. readKeyPair reads its values back at
        // positions 1 to 8, after the leading version integer.
        RSAPrivateKeyStructure keyStruct = new RSAPrivateKeyStructure(rsaKey.getModulus(), rsaKey.getPublicExponent(), rsaKey.getPrivateExponent(),
                rsaKey.getPrimeP(), rsaKey.getPrimeQ(), rsaKey.getPrimeExponentP(), rsaKey.getPrimeExponentQ(), rsaKey.getCrtCoefficient());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1OutputStream asn1out = new ASN1OutputStream(baos);
        asn1out.writeObject(keyStruct);
        // Closing the ASN.1 stream flushes it before the bytes are taken.
        asn1out.close();
        return baos.toByteArray();
    }

    private byte[] encodeDsaKey(DSAPrivateKey dsaKey) throws IOException
    {
        return extractDsaKey(dsaKey);
    }

    private byte[] generateSalt()
    {
        // Eight random bytes from a fresh SecureRandom on each write.
        byte[] salt = new byte[8];
        (new SecureRandom()).nextBytes(salt);
        return salt;
    }

    // Derives a key of keyLen bytes from the password and salt, OpenSSL style
    private SecretKey deriveKey(String algName, int keyLen, byte[] salt, char[] password) throws IOException
    {
        OpenSSLPBEParametersGenerator paramGen = new OpenSSLPBEParametersGenerator();
        // PKCS5PasswordToBytes keeps only the low eight bits of each passphrase character.
        paramGen.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt);
        // The generator takes a size in bits, so a keyLen of 24 bytes asks for 192 bits.
        CipherParameters cipherParam = paramGen.generateDerivedParameters(keyLen * 8);
        KeyParameter keyParam = (KeyParameter)cipherParam;
        return new SecretKeySpec(keyParam.getKey(), algName);
    }

    private byte[] encryptBytes(byte[] bytes, SecretKey passKey, byte[] salt) throws IOException
    {
        try
        {
            Cipher cipher = Cipher.getInstance(lookupStrings[15], lookupStrings[17]);
            // Mode 1 is Cipher.ENCRYPT_MODE, and the salt doubles as the IV.
            cipher.init(1, passKey, new IvParameterSpec(salt));
            return cipher.doFinal(bytes);
        }
        catch(Exception e)
        {
            // Any cipher or provider failure surfaces as an IOException that carries the cause's
            // text.
            throw new IOException(lookupStrings[16] + e.toString());
        }
    }

    private void writeEncryptedBlock(String algName, byte[] encryptedBytes, byte[] salt, BufferedWriter writer) throws IOException
    {
        // The block layout is: begin line, encryption marker line, info line with the hex salt, a
        // blank line, the Base64 body, then the end line. readKeyPair recognises the marker line
        // and the info line by their prefixes.
        writer.write(lookupStrings[8] + algName + lookupStrings[7]);
        writer.newLine();
        writer.write(lookupStrings[11]);
        writer.newLine();

        writer.write(lookupStrings[10]);
        // Appends the salt in uppercase hex right after the info prefix; eight bytes give sixteen
        // characters.
        writeHexBody(salt, writer);
        writer.newLine();
        writer.newLine();

        writeBase64Body(encryptedBytes, writer);
        writer.newLine();

        writer.write(lookupStrings[9] + algName + lookupStrings[7]);
        writer.newLine();
    }

    private void writeHexBody(byte[] salt, BufferedWriter writer) throws IOException
    {
        boolean flag = ControlFlags.enabled;
        int i = 0;
        // Reuses the salt parameter to hold the hex-encoded bytes, two per input byte.
        int j = (salt = Hex.encode(salt)).length;
        do
        {
            if(i == j)
            {
                break;
            }
            writer.write(Character.toUpperCase((char)salt[i]));
            i++;
        }
        while(!flag);
    }

    // Writes the Base64 form in lines of 64 characters
    private void writeBase64Body(byte[] encryptedBytes, BufferedWriter writer) throws IOException
    {
        boolean flag = ControlFlags.enabled;
        char line[] = new char[64];
        encryptedBytes = Base64.encode(encryptedBytes);
        // Each pass copies up to 64 characters into line and writes them out. For example, 100
        // Base64 characters give one line of 64 and one of 36, because i advances by 64 and the
        // inner loop stops at the end of the data.
        for(int i = 0; i < encryptedBytes.length;)
        {
            int j;
            for(j = 0; j != line.length && i + j < encryptedBytes.length;)
            {
                line[j] = (char)encryptedBytes[i + j];
                j++;
                if(flag)
                {
                    break;
                }
            }
            writer.write(line, 0, j);
            writer.newLine();
            i += line.length;
            if(flag)
            {
                break;
            }
        }
    }

    private void writePlainKey(PrivateKey privateKey, BufferedWriter writer) throws IOException
    {
        // Any key that is not RSA is treated as DSA, both for the marker type and in
        // encodePrivateKey.
        String type = privateKey instanceof RSAPrivateKey ? lookupStrings[14] : lookupStrings[13];
        writer.write(lookupStrings[8] + type + lookupStrings[12]);
        writer.newLine();
        // Base64Format.formatData lays out the body text.
        writer.write(Base64Format.formatData(encodePrivateKey(privateKey)));
        writer.newLine();
        writer.write(lookupStrings[9] + type + lookupStrings[12]);
        writer.newLine();
    }

    private byte[] encodePrivateKey(PrivateKey privateKey) throws IOException
    {
        return privateKey instanceof RSAPrivateKey ? extractRsaKey((RSAPrivateKey)privateKey) : extractDsaKey((DSAPrivateKey)privateKey);
    }

    public static byte[] extractRsaKey(RSAPrivateKey rsapk) throws IOException
    {
        // getEncoded yields the PKCS#8 form. Only its inner private key structure is written out,
        // which for RSA is the sequence that readKeyPair parses.
        ByteArrayInputStream bais = new ByteArrayInputStream(rsapk.getEncoded());
        ASN1InputStream asn1in = new ASN1InputStream(bais);
        PrivateKeyInfo pki   = new PrivateKeyInfo((ASN1Sequence)asn1in.readObject());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        new ASN1OutputStream(baos).writeObject(pki.getPrivateKey());
        return baos.toByteArray();
    }

    public static byte[] extractDsaKey(DSAPrivateKey dsapk) throws IOException
    {
        boolean flag = ControlFlags.enabled;
        ByteArrayInputStream bais = new ByteArrayInputStream(dsapk.getEncoded());
        ASN1InputStream asn1in = new ASN1InputStream(bais);
        PrivateKeyInfo pki = new PrivateKeyInfo((ASN1Sequence)asn1in.readObject());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ASN1OutputStream asn1out = new ASN1OutputStream(baos);
        // The domain parameters p, q and g come from the PKCS#8 algorithm identifier.
        DSAParameter p = DSAParameter.getInstance(pki.getAlgorithmId().getParameters());
        ASN1EncodableVector v = new ASN1EncodableVector();
        // The sequence order is version 0, p, q, g, y, x, which matches the positions readKeyPair
        // reads for a DSA key.
        v.add(new DERInteger(0));
        v.add(new DERInteger(p.getP()));
        v.add(new DERInteger(p.getQ()));
        v.add(new DERInteger(p.getG()));
        BigInteger x = dsapk.getX();
        // The public value y is g raised to x mod p. For example, p 23, g 5 and x 6 give 15625 mod
        // 23 = 8.
        BigInteger gx = p.getG().modPow(x, p.getP());
        v.add(new DERInteger(gx));
        v.add(new DERInteger(x));
        asn1out.writeObject(new DERSequence(v));
        byte encBytes[] = baos.toByteArray();
        if(AbstractEvent.toggled)
        {
           ControlFlags.enabled = !flag;
        }
        return encBytes;
    }

    private KeyPair readKeyPair(BufferedReader reader, String keyType, String endHeader) throws IOException
    {
        boolean flag = ControlFlags.enabled;
        boolean encrypted = false;
        String keyInfo = null;
        StringBuffer buffer = new StringBuffer();

        String line;
        // Reads until the end marker or the end of the stream. The line holding the end marker
        // stops the loop and is not added to the body.
        while((line = reader.readLine()) != null)
        {
            // A line starting with the encryption marker sets encrypted and is left out of the
            // body.
            if(line.startsWith(lookupStrings[11]))
            {
                encrypted = true;
                if(!flag)
                {
                    continue;
                }
            }
            // Drops the first ten characters of the info line; the rest holds the algorithm name
            // and the hex salt, read as tokens below.
            if(line.startsWith(lookupStrings[20]))
            {
                keyInfo = line.substring(10);
                if(!flag)
                {
                    continue;
                }
            }
            if(line.indexOf(endHeader) != -1)
            {
                break;
            }
            // Trimming removes surrounding spaces so that the joined lines decode as one Base64
            // string.
            buffer.append(line.trim());
            if(flag)
            {
                break;
            }
        }
        try
        {
            byte keyBytes[];
            if(encrypted)
            {
                StringTokenizer tokenizer = new StringTokenizer(keyInfo, "");
                String algName = tokenizer.nextToken();
                decrypt:
                {
                    // The algorithm name picks the cipher name, key length and transformation. An
                    // unknown name reaches the IOException below.
                    if(algName.equals(lookupStrings[18]))
                    {
                        String cipherName = lookupStrings[21];
                        byte[] salt = Hex.decode(tokenizer.nextToken());
                        // Uses the same 24-byte key length and the same transformation entry as
                        // the write path in encryptBytes.
                        SecretKey key = deriveKey(cipherName, keySize, salt, passphrase);
                        Cipher cipher = Cipher.getInstance(lookupStrings[15], lookupStrings[17]);
                        // Mode 2 is Cipher.DECRYPT_MODE, with the salt from the info line as the
                        // IV, mirroring encryptBytes.
                        cipher.init(2, key, new IvParameterSpec(salt));
                        keyBytes = cipher.doFinal(Base64.decode(buffer.toString()));
                        if(!flag)
                        {
                            break decrypt;
                        }
                    }
                    if(algName.equals(lookupStrings[24]))
                    {
                        String cipherName = lookupStrings[22];
                        byte[] salt = Hex.decode(tokenizer.nextToken());
                        // This branch derives only 8 bytes (64 bits) and uses its own
                        // transformation entry.
                        SecretKey key = deriveKey(cipherName, 8, salt, passphrase);
                        Cipher cipher = Cipher.getInstance(lookupStrings[23], lookupStrings[17]);
                        cipher.init(2, key, new IvParameterSpec(salt));
                        keyBytes = cipher.doFinal(Base64.decode(buffer.toString()));
                        if(!flag)
                        {
                            break decrypt;
                        }
                    }
                    throw new IOException(lookupStrings[19]);
                }
                if(flag)
                {
                    keyBytes = Base64.decode(buffer.toString());
                }
            }
            else
            {
                // Unencrypted files carry the DER bytes Base64-encoded directly.
                keyBytes = Base64.decode(buffer.toString());
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(keyBytes);
            ASN1InputStream derin = new ASN1InputStream(bais);
            // The decoded bytes must start with a DER sequence of integers; any other object fails
            // the cast.
            ASN1Sequence seq   = (ASN1Sequence)derin.readObject();

            KeySpec pubKeySpec;
            KeySpec priKeySpec;

            parse:
            {
                // The key type chosen by the begin marker selects the layout: nine integers for
                // RSA and six for DSA.
                if(keyType.equals(lookupStrings[1]))
                {
                    // The RSA order is version, n, e, d, p, q, dp, dq, qInv. The public key needs
                    // only n and e.
                    DERInteger zero = (DERInteger)seq.getObjectAt(0);
                    DERInteger n = (DERInteger)seq.getObjectAt(1);
                    DERInteger e = (DERInteger)seq.getObjectAt(2);
                    DERInteger d = (DERInteger)seq.getObjectAt(3);
                    DERInteger p = (DERInteger)seq.getObjectAt(4);
                    DERInteger q = (DERInteger)seq.getObjectAt(5);
                    DERInteger dp = (DERInteger)seq.getObjectAt(6);
                    DERInteger dq = (DERInteger)seq.getObjectAt(7);
                    DERInteger qInv = (DERInteger)seq.getObjectAt(8);
                    pubKeySpec = new RSAPublicKeySpec(n.getValue(), e.getValue());
                    priKeySpec = new RSAPrivateCrtKeySpec(n.getValue(), e.getValue(), d.getValue(), p.getValue(), q.getValue(), dp.getValue(), dq.getValue(),
                            qInv.getValue());
                    if(!flag)
                    {
                        break parse;
                    }
                }
                // The DSA order matches extractDsaKey: version, p, q, g, y, x.
                DERInteger zero = (DERInteger)seq.getObjectAt(0);
                DERInteger p = (DERInteger)seq.getObjectAt(1);
                DERInteger q = (DERInteger)seq.getObjectAt(2);
                DERInteger g = (DERInteger)seq.getObjectAt(3);
                DERInteger y = (DERInteger)seq.getObjectAt(4);
                DERInteger x = (DERInteger)seq.getObjectAt(5);
                pubKeySpec = new DSAPublicKeySpec(y.getValue(), p.getValue(), q.getValue(), g.getValue());
                priKeySpec = new DSAPrivateKeySpec(x.getValue(), p.getValue(), q.getValue(), g.getValue());
            }
            // One table entry names both the KeyFactory algorithm and the marker type. The
            // provider entry is the same one the ciphers use.
            KeyFactory fact = KeyFactory.getInstance(keyType, lookupStrings[17]);
            PublicKey pubKey = fact.generatePublic(pubKeySpec);
            PrivateKey priKey = fact.generatePrivate(priKeySpec);
            return new KeyPair(pubKey, priKey);
        }
        catch(Exception e)
        {
            // Every parse, cipher or key factory failure is reported as an IOException, keeping
            // only the message.
            throw new IOException(e.getMessage());
        }
    }

    static 
    {
        // Entries are filled by index into a local array and published as lookupStrings only at
        // the end.
        String strings[] = new String[25];
        // Key length in bytes for the main cipher; deriveKey turns 24 into 192 bits.
        keySize = 24;
        algorithm = xorDecode(toXorChars(""));
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
        strings[4] = xorDecode(toXorChars(""));
        strings[5] = xorDecode(toXorChars(""));
        strings[6] = xorDecode(toXorChars(""));
        strings[7] = xorDecode(toXorChars(""));
        strings[8] = xorDecode(toXorChars(""));
        strings[9] = xorDecode(toXorChars(""));
        strings[10] = xorDecode(toXorChars(""));
        strings[11] = xorDecode(toXorChars(""));
        strings[12] = xorDecode(toXorChars(""));
        strings[13] = xorDecode(toXorChars(""));
        strings[14] = xorDecode(toXorChars(""));
        strings[15] = xorDecode(toXorChars(""));
        strings[16] = xorDecode(toXorChars(""));
        strings[17] = xorDecode(toXorChars(""));
        strings[18] = xorDecode(toXorChars(""));
        strings[19] = xorDecode(toXorChars(""));
        strings[20] = xorDecode(toXorChars(""));
        strings[21] = xorDecode(toXorChars(""));
        strings[22] = xorDecode(toXorChars(""));
        strings[23] = xorDecode(toXorChars(""));
        strings[24] = xorDecode(toXorChars(""));
        lookupStrings = strings;
    }
    
    /**
     * Only one-character strings get an extra XOR with '\035' (29) before decoding.
     */
    private static char[] toXorChars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
        {
            chars[0] ^= '\035';
        }
        return chars;
    }

    private static String xorDecode(char s[])
    {
        int i = s.length;
        for(int j = 0; j < i; j++)
        {
            char c = s[j];
            int k;
            // The key cycles with the index mod 5 through '\\', 'q', '\b', '\005' and '\035'.
            // Index 5, for example, wraps back to '\\'.
            switch(j % 5)
            {
            case 0: // '\0'
                k = '\\';
                break;

            case 1: // '\001'
                k = 'q';
                break;

            case 2: // '\002'
                k = '\b';
                break;

            case 3: // '\003'
                k = '\005';
                break;

            default:
                k = '\035';
                break;
            }
            s[j] = (char)(c ^ k);
        }

        // Interning lets equal decoded strings share one instance.
        return (new String(s)).intern();
    }

}
