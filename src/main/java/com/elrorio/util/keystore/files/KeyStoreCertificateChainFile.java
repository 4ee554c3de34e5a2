/*
 * Gives read access to the certificate chain under one alias of a keystore held by another
 * DataSourceFile. read loads the whole keystore from the base and asks it for that alias's chain.
 * A missing chain comes back as null; it is turned into an exception and, like any other failure,
 * rethrown through IOTools.ioException. write always throws, even when writeAllowed, which comes
 * from the base, reports true. copy moves the base to a new source and keeps the alias.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;

public class KeyStoreCertificateChainFile implements DataSourceFile<Certificate[]> {

    private final DataSourceFile<KeyStore>   base;
    private final String                     alias;

	
	  /**
	   * Five texts built at class load: index 0 is the write error, 1 and 2 go around the alias in
	   * the not-found error, and 3 and 4 go around the base and the alias in toString.
	   */
	  private static final String[] messages = new String[]
      {
      decodeString(decodeChars("")), 
      decodeString(decodeChars("")), 
      decodeString(decodeChars("")), 
      decodeString(decodeChars("")),
      decodeString(decodeChars("")) 
      };
    public KeyStoreCertificateChainFile(DataSourceFile<KeyStore> base, String alias) {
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

    public void write(Certificate[] certificateChain) throws IOException {
        // The chain is never written through this view, whatever the base allows.
        throw new IOException(messages[0]);
    }

    public Certificate[] read() throws IOException {
        try {
            // Each call reloads the keystore from the base, so changes that reached the source
            // since the last call are seen.
            Certificate[] certificates = base.read().getCertificateChain(alias);
            if (certificates == null) {
                throw new Exception(messages[1] + alias
                        + messages[2]);
            }
            return certificates;
        } catch (Exception e) {
            throw IOTools.ioException(e);
        }
    }

    public DataSourceFile<Certificate[]> copy(DataSource source) {
        // The base is copied with the new source, so the copy reads another keystore under the
        // same alias.
        return new KeyStoreCertificateChainFile(base.copy(source), alias);
    }

    @Override
    public String toString() {
        return messages[3] +
                this.base +
                messages[4] +
                this.alias +
                '\'' +
                '}';
    }

    
/**
 * Only a one-char input is changed by XOR; all other lengths are returned as they are.
 */
private static char[] decodeChars(String keypassword)
    {
        char[] ckeyPassword = keypassword.toCharArray();
        if (ckeyPassword.length == 1)
        {
        	ckeyPassword[0] ^= 0xa;
        }
        return ckeyPassword;
    }  
    
// XOR-decodes the characters with a repeating five-value key
private static String decodeString(char[] ckeyPassword)
    {        
    	 // The key index cycles every five chars; char 6 takes getKey(1).
    	 for (int i = 0, max = ckeyPassword.length; i < max; i++)
         {
             ckeyPassword[i] ^= getKey(i % 5);
         }
         return new String(ckeyPassword).intern();
    } 	
 
 private static int getKey(int x)
 {
	 // Values outside 0 to 4 give 0, which keeps the char unchanged.
	 switch(x)
    	 {
    	 	case 0: return 4;
    	 	case 1: return 110;
    	 	case 2: return 124;
    	 	case 3: return 123;
    	 	case 4: return 0xa;
    	 }	
	 return 0;
 }	
}
