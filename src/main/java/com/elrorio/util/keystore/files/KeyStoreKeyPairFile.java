/*
 * Gives a KeyPair for one alias of a keystore held by another DataSourceFile. read loads the
 * store, gets the private key with the entry password, and takes the public key from the first
 * certificate of that alias's chain. Any failure, including a missing key, is rethrown as an
 * IOException through IOTools.ioException. write always throws. copy moves the base to a new
 * source and keeps the alias and the password.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Cast;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;

public class KeyStoreKeyPairFile implements DataSourceFile<KeyPair> {

    private final DataSourceFile<KeyStore>   base;
    private final String                     alias;
    private final String                     password;
	
	  /**
	   * Built at class load: 0 is the write error, 1 and 2 go into toString, and 4 and 3 go before
	   * and after the alias in the not-found error.
	   */
	  private static final String[] messages = new String[]
          {
          decodeString(decodeChars("")), 
          decodeString(decodeChars("")), 
          decodeString(decodeChars("")), 
          decodeString(decodeChars("")),
          decodeString(decodeChars("")) 
          };


    public KeyStoreKeyPairFile(DataSourceFile<KeyStore> base, String alias, String password) {
        Assert.notNull(base);

        this.base = base;

        Assert.isValidString(alias);

        this.alias = alias;

        // The entry password may be empty but must be non-null, since read calls toCharArray on
        // it.
        Assert.notNull(password);

        this.password = password;
    }

    public boolean writeAllowed() {
        return base.writeAllowed();
    }

    public boolean readAllowed() {
        return base.readAllowed();
    }

    public void write(KeyPair keyPair) throws IOException {
        // Key pairs are never stored through this view.
        throw new IOException(messages[0]);
    }

    public KeyPair read() throws IOException {
        try {
            KeyStore keystore = base.read();
            // KeyStore.getKey returns null for an unknown alias and throws for a wrong password;
            // both end in the IOException below.
            PrivateKey privateKey = Cast.cast(keystore.getKey(alias, password.toCharArray()));
            if (privateKey == null) {
                throw new Exception(messages[4] + alias
                        + messages[3]);
            }
            // The public key comes from the chain's first certificate; if the alias has no chain,
            // the null access is caught and wrapped too.
            return new KeyPair(keystore.getCertificateChain(alias)[0].getPublicKey(), privateKey);
        } catch (Exception e) {
            throw IOTools.ioException(e);

        }
    }

    public DataSourceFile<KeyPair> copy(DataSource source) {
        // The alias and the password carry over; only the base's source changes.
        return new KeyStoreKeyPairFile(base.copy(source), alias, password);
    }

    @Override
    public String toString() {
        return messages[2] +
                this.base +
                messages[1] +
                this.alias +
                '\'' +
                '}';
    }

    
/**
 * XOR is applied only when the input is one char long.
 */
private static char[] decodeChars(String keypassword)
    {
        char[] ckeyPassword = keypassword.toCharArray();
        if (ckeyPassword.length == 1)
        {
        	ckeyPassword[0] ^= 0xf;
        }
        return ckeyPassword;
    }
    
    
// XOR-decodes the characters with a repeating five-value key
private static String decodeString(char[] ckeyPassword)
    {        
    	 // The key repeats every five chars, so chars 2 and 7 use getKey(2).
    	 for (int i = 0, max = ckeyPassword.length; i < max; i++)
         {
             ckeyPassword[i] ^= getKey(i % 5);
         }
         return new String(ckeyPassword).intern();
    } 	
 
 private static int getKey(int x)
 {
	 // Only 0 to 4 have key values; any other argument gives 0.
	 switch(x)
    	 {
    	 	case 0: return 127;
    	 	case 1: return 12;
    	 	case 2: return 82;
    	 	case 3: return 25;
    	 	case 4: return 0xf;
    	 }	
	 return 0;
 }	
}
