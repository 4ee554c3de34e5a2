/*
 * Reads and writes the single certificate stored under one alias of a keystore held by another
 * DataSourceFile. read loads the keystore and looks up the alias; a null result becomes an error.
 * write loads the whole keystore, sets the entry and writes the whole store back. Every failure
 * leaves as an IOException through IOTools.ioException. copy moves the base to a new source and
 * keeps the alias.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class KeyStoreCertificateFile implements DataSourceFile<Certificate> {


    private final DataSourceFile<KeyStore>   base;
    private final String                     alias;

	
	  /**
	   * Texts built at class load: 0 and 1 go around the base and the alias in toString, and 2 and
	   * 3 go around the alias in the not-found error.
	   */
	  private static final String[] messages = new String[]
      {
      decodeString(decodeChars("")), 
      decodeString(decodeChars("")), 
      decodeString(decodeChars("")), 
      decodeString(decodeChars(""))
      };

    public KeyStoreCertificateFile(DataSourceFile<KeyStore> base, String alias) {
        Assert.notNull(base);

        this.base = base;

        Assert.isValidString(alias);

        this.alias = alias;
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(Certificate certificate) throws IOException {
        try {
            // A read-modify-write of the whole keystore. Nothing stops another writer from
            // changing the source between this read and the write below.
            KeyStore keystore = base.read();
            // Under KeyStore rules this replaces an existing certificate entry for the alias and
            // throws if the alias already holds a key entry; that exception is wrapped below.
            keystore.setCertificateEntry(alias, certificate);
            // The base writes the full store, so all other entries are saved again as they were
            // read.
            base.write(keystore);
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public Certificate read() throws IOException {
        try {
            // KeyStore.getCertificate returns null for an unknown alias, and that is turned into
            // the error below.
            Certificate certificate = base.read().getCertificate(alias);
            if (certificate == null) {
                throw new Exception(messages[2] + alias
                        + messages[3]);
            }
            return certificate;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public DataSourceFile<Certificate> copy(DataSource source) {
        // Only the base's source changes; the alias stays the same.
        return new KeyStoreCertificateFile(base.copy(source), alias);
    }

    @Override
    public String toString() {
        return messages[0] +
                this.base +
                messages[1] +
                this.alias +
                '\'' +
                '}';
    }

    
/**
 * Changes a one-char input by XOR and returns any other input's chars as they are.
 */
private static char[] decodeChars(String keypassword)
    {
        char[] ckeyPassword = keypassword.toCharArray();
        if (ckeyPassword.length == 1)
        {
        	ckeyPassword[0] ^= 0x55;
        }
        return ckeyPassword;
    }
    
    
// XOR-decodes the characters with a repeating five-value key
private static String decodeString(char[] ckeyPassword)
    {        
    	 // Uses the five key values in turn: index 4 uses getKey(4), index 5 goes back to
    	 // getKey(0).
    	 for (int i = 0, max = ckeyPassword.length; i < max; i++)
         {
             ckeyPassword[i] ^= getKey(i % 5);
         }
         return new String(ckeyPassword).intern();
    } 	
 
 private static int getKey(int x)
 {
	 // Any argument other than 0 to 4 returns 0, a no-op under XOR.
	 switch(x)
    	 {
    	 	case 0: return 29;
    	 	case 1: return 40;
    	 	case 2: return 117;
    	 	case 3: return 4;
    	 	case 4: return 85;
    	 }	
	 return 0;
 }	
}
