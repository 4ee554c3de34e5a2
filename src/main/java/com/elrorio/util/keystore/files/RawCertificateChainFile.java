/*
 * Stores a certificate array as the certificates' encoded bytes written back to back, and reads it
 * back through pluggable DataReaders. No count or separator is written, so a reader must find the
 * certificate boundaries from the bytes alone. read tries each reader on its own new stream from
 * the source and returns the first result that does not throw.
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
import java.security.cert.Certificate;
import java.util.Arrays;

/**
 * A simple implementation of DataSourceFile for storing/reading 
 * a raw array of certificate bytes; the encoded certificates are 
 * written one after another.
 * 
 */
public class RawCertificateChainFile implements DataSourceFile<Certificate[]> {
        
    /**
     * Each read and write asks this source for a new stream.
     */
    private final DataSource source;
    /**
     * Tried in array order. An empty array makes every read fail.
     */
    private final DataReader<Certificate[]>[] readers;

    public RawCertificateChainFile(DataSource source, DataReader<Certificate[]> ... readers) {
        // A null source fails here instead of later.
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
    
    public void write(Certificate[] certs) throws IOException {
        OutputStream stream = source.getOutputStream();
        try {
            // Certificates are written in array order. An empty array writes nothing but still
            // opens and closes the stream.
            for (Certificate c : certs) {
                stream.write(c.getEncoded());
            }
        } catch (Exception e) {            
            // This also catches runtime exceptions, such as a NullPointerException from a null
            // element, and rethrows them as IOException. Certificates written before the failure
            // stay in the stream.
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(stream);
        }
    }

    public Certificate[] read() throws IOException {
        // Each reader gets its own stream through the private read, and any exception passes
        // control to the next reader.
        for (DataReader<Certificate[]> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                // try the next reader
            }
        }
        // Reached when no reader succeeded or none were configured.
        throw new IOException(strings[0]);
    }
    
    public DataSourceFile<Certificate[]> copy(DataSource source) {
        // Shares the readers array with the copy.
        return new RawCertificateChainFile(source, readers);
    }

	@Override
	public String toString() {
		return strings[1] + source + strings[2] + Arrays.asList(readers) + '}';
	}
	
	/**
	 * A stream per attempt means every reader starts at the beginning of the source. The stream is
	 * closed whether or not the reader throws.
	 */
	private Certificate[] read(DataReader<Certificate[]> reader) throws Exception {
		InputStream stream = source.getInputStream();
	    try {
	        return reader.read(stream);
	    } finally {
	        IOTools.close(stream);
	    }
	}    

	/**
	 * Built once at class load. read and toString index into it directly.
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
			buffer[0] ^= 0x6d;
		return buffer;
	}

	/**
	 * A char at position i is XORed with the key of case i % 5, so position 8 uses the case-3 key.
	 * The resulting String is interned.
	 */
	private static String xorToString(char[] buffer) {
		for (int i = 0, key; buffer.length > i; i++) {
			switch(i % 5){
			case 0:
				key = 0x1b;   
				break; 	 
			case 1:
				key = 0x65;   
				break; 	 
			case 2:
				key = 0x44;   
				break; 	 
			case 3:
				key = 0x4a;   
				break; 	 
			default:
				key = 0x6d;   
			}
			buffer[i] = (char) (buffer[i] ^ key);
		}
		return new String(buffer).intern();
	}
}
