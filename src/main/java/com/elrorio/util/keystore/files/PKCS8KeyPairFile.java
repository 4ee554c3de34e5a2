/*
 * Saves a key pair by writing only the private key's encoded bytes to a DataSource, with no
 * framing. Reading offers the source's stream to each configured DataReader in turn. Any public
 * key returned is produced by the reader, since this code never writes one. Every read attempt
 * gets a new stream from the source, which is closed after the attempt.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.util.Arrays;

/**
 * A DataSourceFile implementation for storing/reading a key pair;
 * only the encoded private key is written.
 * 
 */
public class PKCS8KeyPairFile implements DataSourceFile<KeyPair> {

	/**
	 * Asked for a new stream on every read and write.
	 */
	private final DataSource source;
    /**
     * Tried in array order by read. An empty array means read always throws.
     */
    private final DataReader<KeyPair>[] readers;
    
    public PKCS8KeyPairFile(DataSource source, DataReader<KeyPair> ... readers) {
        // Rejects a null source before it is stored.
        Assert.notNull(source);
        this.source = source;
        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(KeyPair keypair) throws IOException {
        OutputStream stream = source.getOutputStream();
        try {
            // The public half is not written. If getPrivate returns null, this throws a
            // NullPointerException, and the stream is still closed by the finally block.
            stream.write(keypair.getPrivate().getEncoded());
        } finally {
            IOTools.close(stream);
        }
    }

    public KeyPair read() throws IOException {
        // Any exception from a reader, checked or runtime, moves on to the next one, and the first
        // success is returned.
        for (DataReader<KeyPair> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                // try the next reader
            }
        }
        // All readers failed or the array was empty. The readers' exceptions are not kept.
        throw new IOException(strings[2]);
    }

    public DataSourceFile<KeyPair> copy(DataSource source) {
        // The same readers array is shared with the new instance.
        return new PKCS8KeyPairFile(source, readers);
    }

	@Override
	public String toString() {
		// Built from two table entries, the source and the reader list, closed with a brace.
		return strings[1] + source + strings[0] + Arrays.asList(readers) + '}';
	}

	
    /**
     * Opening a new stream per attempt keeps a failed reader's partial consumption from affecting
     * the next reader. finally closes the stream even when the reader throws.
     */
    private KeyPair read(DataReader<KeyPair> reader) throws Exception {
        InputStream stream = source.getInputStream();
        try {
            return reader.read(stream);
        } finally {
            IOTools.close(stream);
        }
    }
    
    /**
     * Filled at class load. toString and read pick entries by fixed index.
     */
    private static final String[] strings;
    static {
    	strings = new String[]{
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    	};
	}	
    
    /**
     * Only a one-character input is changed, by XOR with this class's default key.
     */
    private static char[] toCharBuffer(String str) {
		char[] buffer = str.toCharArray();
		if (buffer.length == 1)
		        buffer[0] ^= 0x22;
		return buffer;
	}

	/**
	 * Key selection cycles on i % 5, so position 5 uses the case-0 key again. The chars are
	 * updated in place and the String is interned.
	 */
	private static String xorToString(char[] buffer) {
		for (int i = 0, key; buffer.length > i; i++) {
			switch(i % 5){
			case 0:
				key = 0x73;   
				break; 	 
			case 1:
				key = 0x4f;   
				break; 	 
			case 2:
				key = 0x01;   
				break; 	 
			case 3:
				key = 0x18;   
				break; 	 
			default:
				key = 0x22;   
			}
			buffer[i] = (char) (buffer[i] ^ key);
		}
		return new String(buffer).intern();
	}
}
