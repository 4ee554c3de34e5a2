/*
 * Saves one public key as its raw encoded bytes and reads it back through pluggable DataReaders.
 * write puts the key encoding out in a single call with no framing. read gives each reader its own
 * new stream from the source and returns the first result that does not throw.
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
import java.security.PublicKey;
import java.util.Arrays;

/**
 * A simple implementation of DataSourceFile for storing/reading a single raw public key.
 * 
 */
public class RawPublicKeyFile implements DataSourceFile<PublicKey> {

	/**
	 * Asked for a new stream on every read and write.
	 */
	private final DataSource source;
    /**
     * Tried in array order by read. An empty array makes read always throw.
     */
    private final DataReader<PublicKey>[] readers;
    public RawPublicKeyFile(DataSource source, DataReader<PublicKey> ... readers) {
        // Rejects a null source before storing it.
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
    
    public void write(PublicKey key) throws IOException {
        OutputStream stream = source.getOutputStream();
        try {
            // There is no catch block, so any exception propagates as thrown. PublicKey.getEncoded
            // may return null for a key without an encoding, which makes this write throw. The
            // stream is closed either way.
            stream.write(key.getEncoded());
        } finally {
            IOTools.close(stream);
        }
    }

    public PublicKey read() throws IOException {
        // Any exception from a reader is swallowed, and the next reader is tried.
        for (DataReader<PublicKey> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                // try the next reader
            }
        }
        // Reached when all readers failed or none exist. Earlier exceptions are discarded.
        throw new IOException(strings[2]);
    }
    
    public DataSourceFile<PublicKey> copy(DataSource source) {
        // The readers array is shared with the copy, not cloned.
        return new RawPublicKeyFile(source, readers);
    }

	@Override
	public String toString() {
		return strings[0] + source + strings[1] + Arrays.asList(readers) + '}';
	}
	
    /**
     * A new stream per attempt lets every reader start at the first byte. finally closes it even
     * when the reader throws.
     */
    private PublicKey read(DataReader<PublicKey> reader) throws Exception {
        InputStream stream = source.getInputStream();
        try {
            return reader.read(stream);
        } finally {
            IOTools.close(stream);
        }
    }

    /**
     * Built at class load. toString and read select entries by index.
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
		        buffer[0] ^= 0x4;
		return buffer;
	}

	/**
	 * Each char's key depends on its position mod 5, so position 9 uses the default key. The chars
	 * are changed in place and the String is interned.
	 */
	private static String xorToString(char[] buffer) {
		for (int i = 0, key; buffer.length > i; i++) {
			switch(i % 5){
			case 0:
				key = 0x23;   
				break; 	 
			case 1:
				key = 0x5c;   
				break; 	 
			case 2:
				key = 0x14;   
				break; 	 
			case 3:
				key = 0x3f;   
				break; 	 
			default:
				key = 0x4;   
			}
			buffer[i] = (char) (buffer[i] ^ key);
		}
		return new String(buffer).intern();
	}
}
