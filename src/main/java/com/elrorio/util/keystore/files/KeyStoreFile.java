/*
 * Stores a KeyStore in a DataSource under a password. write calls KeyStore.store with the
 * password's chars on a new output stream. read tries each configured KeyStoreReader in order,
 * each on its own new input stream, and returns the first keystore that parses. If all fail, read
 * throws a fixed IOException without the cause. The public static abortReaders flag is shared by
 * all instances and by PEMCertificateChainFile.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;

public class KeyStoreFile implements DataSourceFile<KeyStore> {

    private final DataSource      source;
    private final String          password;
    /**
     * Tried in array order; an empty array makes read throw at once.
     */
    private final KeyStoreReader[] readers;
    // when non-zero, reading stops after the first failed reader
    public static int abortReaders;

    /**
     * Built at class load: 0 to 2 make up toString, and 3 is the error when every reader fails.
     */
    private static final String[] messages = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))

    };

    public KeyStoreFile(DataSource source, String password, KeyStoreReader... readers) {
        Assert.notNull(source);

        this.source = source;

        // The same password protects store and is passed to every reader, so it must be non-null.
        Assert.notNull(password);

        this.password = password;
        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(KeyStore keyStore) throws IOException {
        OutputStream outputStream = source.getOutputStream();
        try {
            // Any store failure, such as an uninitialized keystore, is wrapped into an
            // IOException, and the stream is still closed.
            keyStore.store(outputStream, password.toCharArray());
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(outputStream);
        }
    }

    public KeyStore read() throws IOException {
        // Example: with readers A and B, if A throws, B gets a new stream; with abortReaders
        // non-zero, B is never tried.
        for (KeyStoreReader reader : readers) {
            try {
                return restore(reader);
            } catch (Exception e) {
                if (abortReaders != 0) {
                    break;
                }
            }
        }
        throw new IOException(messages[3]);
    }

    public DataSourceFile<KeyStore> copy(DataSource source) {
        // The copy shares the same readers array and password.
        return new KeyStoreFile(source, password, readers);
    }

    private KeyStore restore(KeyStoreReader reader) throws Exception {
        // A new stream for each attempt keeps a failed reader's partly read stream from reaching
        // the next reader.
        InputStream inputStream = source.getInputStream();
        try {
            return reader.read(inputStream, password);
        } finally {
            IOTools.close(inputStream);
        }
    }

    @Override
    public String toString() {
        return messages[0] +
                this.source +
                messages[1] +
                messages[2] +
                Arrays.asList(this.readers) +
                '}';
    }
    
/**
 * Applies XOR only when the input is a single char; other inputs are returned as they are.
 */
private static char[] decodeChars(String keypassword)
    {
        char[] ckeyPassword = keypassword.toCharArray();
        if (ckeyPassword.length == 1)
        {
        	ckeyPassword[0] ^= 0x74;
        }
        return ckeyPassword;
    } 
    
// XOR-decodes the characters with a repeating five-value key
private static String decodeString(char[] ckeyPassword)
    {        
    	 // Position i takes key getKey(i % 5); for i = 9 that is getKey(4).
    	 for (int i = 0, max = ckeyPassword.length; i < max; i++)
         {
             ckeyPassword[i] ^= getKey(i % 5);
         }
         return new String(ckeyPassword).intern();
    } 

private static int getKey(int x)
{
	 // Outside 0 to 4 the result is 0, which leaves the char unchanged.
	 switch(x)
   	 {
   	 	case 0: return 96;
   	 	case 1: return 53;
   	 	case 2: return 11;
   	 	case 3: return 68;
   	 	case 4: return 116;
   	 
   	 }
	 return 0;	
}	

}
