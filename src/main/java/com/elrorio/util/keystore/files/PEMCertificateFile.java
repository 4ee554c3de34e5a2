/*
 * Stores one certificate as text in a DataSource. write puts the certificate's Base64-formatted
 * encoding between two lines taken from the strings table, ending each part with a line break.
 * read passes the source's input to each configured DataReader in turn and returns the first
 * result that does not throw. Each read attempt opens its own stream from the source and closes it
 * afterwards. copy binds the same readers to another source.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.security.cert.Certificate;
import java.util.Arrays;

/**
 * A DataSourceFile implementation for storing/reading a single PEM encoded certificate.
 * 
 */
public class PEMCertificateFile implements DataSourceFile<Certificate> {

    /**
     * Every read and write asks this source for a new stream, so the object keeps no stream open
     * between calls.
     */
    private final DataSource source;
    /**
     * read tries these in array order. The varargs array is stored as passed, so an empty array
     * makes every read fail.
     */
    private final DataReader<Certificate>[] readers;
    
    public PEMCertificateFile(DataSource source, DataReader<Certificate> ... readers) {
        // A null source is rejected here, since every other method dereferences it.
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

    public void write(Certificate c) throws IOException {
        // No charset is given to OutputStreamWriter, so the text is written in the platform
        // default charset.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
        try {
            // The order is: the opening line (index 4), then the Base64 body, then the closing
            // line (index 3). newLine ends each with the platform line separator.
            writer.write(strings[4]);
            writer.newLine();
            writer.write(Base64Format.formatData(c.getEncoded()));
            writer.newLine();
            writer.write(strings[3]);
            writer.newLine();
        } catch (Exception e) {
            // Any failure, including an encoding exception from getEncoded, is rethrown as an
            // IOException, and the finally block still closes the writer.
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(writer);
        }
    }

    public Certificate read() throws IOException {
        // Any exception, checked or runtime, moves on to the next reader, and the first reader
        // that succeeds wins.
        for (DataReader<Certificate> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                // try the next reader
            }
        }
        // Reached only when every reader failed or none were given. The exceptions thrown by the
        // readers are not attached.
        throw new IOException(strings[2]);
    }

    public DataSourceFile<Certificate> copy(DataSource source) {
        // The new file shares this instance's readers array instead of cloning it.
        return new PEMCertificateFile(source, readers);
    }

	@Override
	public String toString() {
		return strings[1] + source + strings[0] + Arrays.asList(readers) + '}';
	}
	
    /**
     * A new stream for each attempt means a reader that consumed part of the input cannot leave
     * the next reader mid-stream. The stream is closed even when the reader throws.
     */
    private Certificate read(DataReader<Certificate> reader) throws Exception {
        InputStream stream = source.getInputStream();
        try {
            return reader.read(stream);
        } finally {
            IOTools.close(stream);
        }
    }   

    /**
     * Built once at class load. The methods above select entries by index, so reordering the
     * entries changes which text each method uses.
     */
    private static final String[] strings;
    static {
    	strings = new String[]{
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    	};
	}	
    
    /**
     * Only a one-character input is changed, by XOR with the same value xorToString uses for
     * positions 4, 9 and so on. Inputs of any other length come back unchanged.
     */
    private static char[] toCharBuffer(String str) {
		char[] buffer = str.toCharArray();
		if (buffer.length == 1)
		        buffer[0] ^= 0x33;
		return buffer;
	}

	/**
	 * Each char is XORed in place with a key chosen by its position mod 5, so position 7 uses the
	 * case-2 key. A one-character input therefore gets the default key here on top of the one
	 * applied by toCharBuffer. The result is interned.
	 */
	private static String xorToString(char[] buffer) {
		for (int i = 0, key; buffer.length > i; i++) {
			switch(i % 5){
			case 0:
				key = 0x10;   
				break; 	 
			case 1:
				key = 0x31;   
				break; 	 
			case 2:
				key = 0x4c;   
				break; 	 
			case 3:
				key = 0x3b;   
				break; 	 
			default:
				key = 0x33;   
			}
			buffer[i] = (char) (buffer[i] ^ key);
		}
		return new String(buffer).intern();
	}
}
