/*
 * Writes a private key as PEM text. With a non-empty password, it encodes the key as a PKCS#1 RSA
 * or DSA structure and encrypts it with a key derived from the password and a random 8-byte salt.
 * The salt also serves as the IV and is written in hex in the header. With an empty password, it
 * writes the Base64 of the unencrypted key data between begin and end lines. The writer uses the
 * platform default charset, and keys must be RSA or DSA.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.AbstractEvent;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;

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
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class PemFileFormat
    implements PrivateKeyFileFormat
{

    /**
     * A null password is rejected, and an empty array selects the unencrypted form.
     */
    public PemFileFormat(char password[])
    {
        Assert.notNull(password);
        this.password = password;
    }

    public byte[] format(PrivateKey key)
        throws IOException
    {
        ByteArrayOutputStream stream = null;
        try
        {
            stream = new ByteArrayOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            if(password.length > 0)
            {
                writePrivateKey(key, password, writer);
                if(Pkcs8FileFormat.counter != 0)writePrivateKey(key, writer);
            } else
            {
                writePrivateKey(key, writer);
            }
            writer.flush();
            return stream.toByteArray();
        }
        finally { IOTools.close(stream); }
    }

    private void writePrivateKey(PrivateKey key, BufferedWriter writer)
        throws IOException
    {
        // Any key that is not RSA is labelled with the DSA header, and getKeyData then casts it to
        // DSAPrivateKey.
        String alg = (key instanceof RSAPrivateKey) ? strings[9] : strings[7];
        writer.write(strings[0] + alg + strings[8]);
        writer.newLine();
        writer.write(Base64Format.formatData(getKeyData(key)));
        writer.newLine();
        writer.write(strings[4] + alg + strings[8]);
        writer.newLine();
    }

    /**
     * The layout is a begin line, one header line, a second header line ending in the hex IV, a
     * blank separator line, the Base64 body and an end line.
     */
    private void writePrivateKeyData(String note, byte encData[], byte iv[], BufferedWriter writer)
        throws IOException
    {
        writer.write(strings[0] + note + strings[3]);
        writer.newLine();
        writer.write(strings[2]);
        writer.newLine();
        writer.write(strings[1]);
        writeHexEncoded(iv, writer);
        writer.newLine();
        writer.newLine();
        writeEncoded(encData, writer);
        writer.newLine();
        writer.write(strings[4] + note + strings[3]);
        writer.newLine();
    }

    private void writeHexEncoded(byte bytes[], BufferedWriter writer)
        throws IOException
    {
        int counter = Pkcs8FileFormat.counter;
        // Hex.encode yields two lowercase digits per byte, which are uppercased here, so an 8-byte
        // salt becomes 16 characters.
        bytes = Hex.encode(bytes);
        int i = 0;
        while(i != bytes.length)
        {
            writer.write(Character.toUpperCase((char)bytes[i]));
            i++;
            if(counter != 0)break;
        }
    }

    // Writes the data Base64-encoded in lines of 64 characters
    private void writeEncoded(byte encData[], BufferedWriter writer)
        throws IOException
    {
        int counter = Pkcs8FileFormat.counter;
        int i = 0;
        char info[] = new char[64];
        encData = Base64.encode(encData);
        do
        {
            if(i >= encData.length)
                break;
            int buffSize = 0;
            // The inner loop stops at 64 characters or at the end of the data, whichever comes
            // first.
            while(buffSize != info.length && i + buffSize < encData.length)
            {
                info[buffSize] = (char)encData[i + buffSize];
                buffSize++;
                if(counter != 0)break;
            }
            writer.write(info, 0, buffSize);
            writer.newLine();
            // i advances by the full line width even after a short last line, and that is what
            // makes the next check end the loop.
            i += info.length;
        }
        while(counter == 0);
    }

    private void writePrivateKey(PrivateKey key, char password[], BufferedWriter writer)
        throws IOException
    {
        // The encrypted path needs an RSA key with CRT parts, and any other key is cast to
        // DSAPrivateKey.
        byte keyBlob[] = (key instanceof RSAPrivateCrtKey) ? createKeyBlob((RSAPrivateCrtKey)key) : createKeyBlob((DSAPrivateKey)key);
        byte salt[] = createSalt();
        // A 24-byte key is derived, which is 192 bits passed to the generator.
        SecretKey sKey = createKey(ENCRYPTION_ALG, 24, salt, password);
        // The salt is passed again as the IV, so the hex value in the header serves both key
        // derivation and decryption.
        byte encData[] = encipherData(keyBlob, sKey, salt);
        writePrivateKeyData((key instanceof RSAPrivateCrtKey) ? strings[6] : strings[5], encData, salt, writer);
    }

    private byte[] createKeyBlob(DSAPrivateKey key)
        throws IOException
    {
        return createDSAKeyData(key);
    }

    private byte[] createKeyBlob(RSAPrivateCrtKey key)
        throws IOException
    {
        // The key is built from the CRT components in PKCS#1 order: modulus, public and private
        // exponents, both primes, both prime exponents and the coefficient.
        RSAPrivateKeyStructure keyStructure = new RSAPrivateKeyStructure(key.getModulus(), key.getPublicExponent(), key.getPrivateExponent(), key.getPrimeP(), key.getPrimeQ(), key.getPrimeExponentP(), key.getPrimeExponentQ(), key.getCrtCoefficient());
        ByteArrayOutputStream keyStream = new ByteArrayOutputStream();
        ASN1OutputStream keyOutput = new ASN1OutputStream(keyStream);
        keyOutput.writeObject(keyStructure);
        keyOutput.close();
        return keyStream.toByteArray();
    }

    private byte[] createSalt()
    {
        // Eight bytes from SecureRandom give each encryption a fresh salt.
        byte salt[] = new byte[8];
        (new SecureRandom()).nextBytes(salt);
        return salt;
    }

    private SecretKey createKey(String encryptionAlg, int keySize, byte salt[], char password[])
        throws IOException
    {
        OpenSSLPBEParametersGenerator pbe = new OpenSSLPBEParametersGenerator();
        // PKCS5PasswordToBytes maps each char of the password to a single byte before key
        // derivation.
        pbe.init(PBEParametersGenerator.PKCS5PasswordToBytes(password), salt);
        // The OpenSSL generator derives the requested number of bits from the password and salt.
        return new SecretKeySpec(((KeyParameter)pbe.generateDerivedParameters(keySize * 8)).getKey(), encryptionAlg);
    }

    private byte[] encipherData(byte keyBlob[], SecretKey sKey, byte salt[])
        throws IOException
    {
        try
        {
            Cipher c = Cipher.getInstance(strings[11], strings[10]);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            c.init(1, sKey, new IvParameterSpec(salt));
            return c.doFinal(keyBlob);
        }
        catch(Exception e)
        {
            // Every failure becomes an IOException whose message is a prefix plus the original
            // exception's text. The original exception is not attached as the cause.
            throw new IOException((strings[12] + e.toString()));
        }
    }

    private byte[] getKeyData(PrivateKey key)
        throws IOException
    {
        return (key instanceof RSAPrivateKey) ? createRSAKeyData((RSAPrivateKey)key) : createDSAKeyData((DSAPrivateKey)key);
    }

    public static byte[] createRSAKeyData(RSAPrivateKey key)
        throws IOException
    {
        // getEncoded gives a PKCS#8 PrivateKeyInfo. Only its inner private-key structure is
        // written out, which for RSA is the PKCS#1 form.
        ByteArrayInputStream bIn = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream aIn = new ASN1InputStream(bIn);
        PrivateKeyInfo info = new PrivateKeyInfo((ASN1Sequence)aIn.readObject());
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        (new ASN1OutputStream(bOut)).writeObject(info.getPrivateKey());
        return bOut.toByteArray();
    }

    /**
     * Produces the sequence version 0, p, q, g, y, x, which is the traditional DSA private-key
     * layout used by OpenSSL PEM files.
     */
    public static byte[] createDSAKeyData(DSAPrivateKey key)
        throws IOException
    {
        int counter = Pkcs8FileFormat.counter;
        ByteArrayInputStream bIn = new ByteArrayInputStream(key.getEncoded());
        ASN1InputStream aIn = new ASN1InputStream(bIn);
        PrivateKeyInfo info = new PrivateKeyInfo((ASN1Sequence)aIn.readObject());
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        ASN1OutputStream aOut = new ASN1OutputStream(bOut);
        DSAParameter p = DSAParameter.getInstance(info.getAlgorithmId().getParameters());
        ASN1EncodableVector  v = new ASN1EncodableVector();
        v.add(new DERInteger(0));
        v.add(new DERInteger(p.getP()));
        v.add(new DERInteger(p.getQ()));
        v.add(new DERInteger(p.getG()));
        BigInteger x = key.getX();
        // The private key object has no public value, so y is recomputed as g^x mod p from the
        // domain parameters.
        BigInteger y = p.getG().modPow(x, p.getP());
        v.add(new DERInteger(y));
        v.add(new DERInteger(x));
        aOut.writeObject(new DERSequence(v));
        byte result[] = bOut.toByteArray();
        if(AbstractEvent.toggled)
        {
            counter++;
            Pkcs8FileFormat.counter = counter;
        }
        return result;
    }

    private static char[] toXorChars(String s) {
        char tempChars[] = s.toCharArray();
        if(tempChars.length == 1)
            tempChars[0] ^= 8;
        return tempChars;
    }

    // Decodes an obfuscated string constant
    private static String decodeString(char chars[]) {
        char chars_ex[];
        int i = 0;
        for(int j = (chars_ex = chars).length; i < j; i++){
            int idx = (char) chars_ex[i];
            int id = idx;

            switch(i % 5){
            case 0:
                id = 35;
                break;
            case 1:
                id = 56;
                break;
            case 2:
                id = 89;
                break;
            case 3:
                id = 65;
                break;
            default:
                id = 8;
            }

            chars_ex[i] = (char) (idx ^ id);
        }
        return (new String(chars_ex)).intern();
    }

    private static final String ENCRYPTION_ALG;
    private static final int DESEDE_KEY_LENGTH = 24;
    private final char password[];
    private static final String strings[];

    /**
     * The strings table and the algorithm name are decoded once when the class loads.
     */
    static
    {
        strings = (new String[] {
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), 
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
        });
        ENCRYPTION_ALG = decodeString(toXorChars(""));
    }
}
