/*
 * Writes one private key and its certificate chain into a JCE keystore of a configured type and
 * optional provider, and returns the stored bytes. The setters validate and hold the settings.
 * format stores the key under the alias, protected by the key password, then writes the keystore
 * protected by the store password. The PKCS12 and JKS factories preset the type, provider and
 * alias with an empty store password, but a certificate chain must still be set before format.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyStoreTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;

public class JceFileFormat
    implements PrivateKeyFileFormat
{

    public synchronized void setType(String type)
    {
        Assert.isValidString(type);
        this.type = type;
    }

    public synchronized void setProvider(String provider)
    {
        this.provider = provider;
    }

    public synchronized void setPassword(char password[])
    {
        Assert.notNull(password);
        this.password = password;
    }

    public synchronized void setAlias(String alias)
    {
        this.alias = alias;
    }

    public synchronized void setKeyPassword(char keyPassword[])
    {
        Assert.notNull(keyPassword);
        this.keyPassword = keyPassword;
    }

    /**
     * The chain must contain at least one certificate, because the key entry is stored with it.
     */
    public synchronized void setCertificateChain(Certificate... certificateChain)
    {
        Assert.isTrue(certificateChain.length > 0, strings[2]);
        this.certificateChain = certificateChain;
    }

    public byte[] format(PrivateKey key)
        throws Exception
    {
        // These checks throw before any keystore work. The constructor sets an alias but never a
        // chain, so setCertificateChain must be called first.
        if(alias == null)
            throw new IOException(strings[1]);
        if(certificateChain == null)
            throw new IOException(strings[0]);
        ByteArrayOutputStream stream = null;
        try
        {
            stream = new ByteArrayOutputStream();
            KeyStore keyStore = KeyStoreTools.create(type, "", provider);
            keyStore.setKeyEntry(alias, key, keyPassword, certificateChain);
            // The password is passed as a new char array built from the stored one.
            keyStore.store(stream, (new String(password)).toCharArray());
            stream.flush();
            // The bytes are taken before the finally block closes the stream.
            return stream.toByteArray();
        }
        finally
        {
            IOTools.close(stream);
        }
    }

    private static char[] toXorChars(String s) {
        char tempChars[] = s.toCharArray();
        if(tempChars.length == 1)
            tempChars[0] ^= 0x5b;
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
                id = 59;
                break;
            case 1:
                id = 82;
                break;
            case 2:
                id = 121;
                break;
            case 3:
                id = 4;
                break;
            default:
                id = 91;
            }

            chars_ex[i] = (char) (idx ^ id);
        }
        return (new String(chars_ex)).intern();
    }

    public static JceFileFormat PKCS12()
    {
        // PKCS12 names a provider from the strings table, while JKS passes null for it.
        return new JceFileFormat(strings[6], strings[5], strings[4], new char[0]);
    }

    public static JceFileFormat JKS()
    {
        return new JceFileFormat(strings[3], null, strings[4], new char[0]);
    }

    public JceFileFormat(String type, String provider, String alias, char password[])
    {
        setType(type);
        setProvider(provider);
        setPassword(password);
        setAlias(alias);
        // The key password starts as an empty array, and setKeyPassword rejects null.
        setKeyPassword(new char[0]);
    }

    /**
     * The entries are decoded once at class load and serve as error messages and factory defaults.
     */
    private static final String strings[] = {
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars(""))
    };
    private String type;
    private String provider;
    private char password[];
    private String alias;
    private char keyPassword[];
    private Certificate certificateChain[];

}
