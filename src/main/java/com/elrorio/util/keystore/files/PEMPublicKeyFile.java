/*
 * Stores one public key as PEM-style text and reads it back by scanning lines. write puts the
 * Base64-formatted key encoding between two lines from the strings table. read skips lines until
 * it finds one containing a start marker, joins the trimmed lines up to an end marker, and
 * Base64-parses the result. It then offers the same bytes to each configured reader in turn, so
 * the readers see raw key bytes, not text. The input is opened once per read, unlike the
 * per-reader streams in the sibling file classes.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataReader;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * A DataSourceFile implementation for storing/reading a single PEM encoded public key.
 * 
 */
public class PEMPublicKeyFile implements DataSourceFile<PublicKey> {

    /**
     * A new stream is requested for every read and write.
     */
    private final DataSource source;
    /**
     * Tried in array order against the decoded bytes. An empty array makes every read fail with
     * the final IOException.
     */
    private final DataReader<PublicKey>[] readers;
    
    public PEMPublicKeyFile(DataSource source, DataReader<PublicKey> ... readers) {
        // A null source is rejected up front. The readers argument is not checked.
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

    public void write(PublicKey pk) throws IOException {
        // Uses the platform default charset. There is no catch block, so exceptions from the
        // writer propagate unchanged after the finally block closes it.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
        try {
            // Writes the opening line (index 3), the body, and then the closing line (index 2).
            // Each gets a platform line separator.
            writer.write(strings[3]);
            writer.newLine();
            writer.write(Base64Format.formatData(pk.getEncoded()));
            writer.newLine();
            writer.write(strings[2]);
            writer.newLine();
        } finally {
            IOTools.close(writer);
        }
    }

    public PublicKey read() throws IOException {
        // A single reader covers the whole scan. It is closed in the finally block on every path,
        // including the early return.
        BufferedReader reader = new BufferedReader(new InputStreamReader(source.getInputStream()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines before the first one containing entry 6 are ignored. A match anywhere in
                // the line counts, because indexOf is used, not equals.
                if (line.indexOf(strings[6]) == -1) 
                    continue;

                // Gathers the body. Trimming removes indentation and the trailing whitespace that
                // Base64 line wrapping may leave.
                StringBuffer sb = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    // The line holding the end marker is excluded. If no such line exists, the
                    // body runs to end of input.
                    if (line.indexOf(strings[4]) != -1) 
                        break;
                    sb.append(line.trim());
                }
                // Only the first marked block is used. Any text after it is never read.
                return read(Base64Format.parseData(sb.toString()));
            }
            // Reached when no line contains the start marker, including an empty source.
            throw new IOException(strings[5]);
        } finally {
            IOTools.close(reader);
        }
    }

    public DataSourceFile<PublicKey> copy(DataSource source) {
        return new PEMPublicKeyFile(source, readers);
    }

	@Override
	public String toString() {
		return strings[0] + source + strings[1] + Arrays.asList(readers) + '}';
	}

	/**
	 * Each attempt wraps the same byte array in a new ByteArrayInputStream, so every reader starts
	 * at offset 0. The first reader that does not throw supplies the result.
	 */
	private PublicKey read(byte[] encoded) throws IOException {
        for (DataReader<PublicKey> reader : readers) {
            try {
                return reader.read(new ByteArrayInputStream(encoded));
            } catch (Exception e) {
                // try the next reader
            }
        }
        // Reached when all readers failed or there were none. The readers' exceptions are dropped.
        throw new IOException(strings[7]);
    }

    /**
     * Filled at class load. read and write pick their markers from this table by fixed index.
     */
    private static final String[] strings;
    static {
    	strings = new String[]{
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    	};
	}	
    
    /**
     * Only one-character inputs are changed, by XOR with this class's default key. All other
     * lengths come back as they are.
     */
    private static char[] toCharBuffer(String str) {
		char[] buffer = str.toCharArray();
		if (buffer.length == 1)
		        buffer[0] ^= 0x55;
		return buffer;
	}

	/**
	 * The key repeats every five chars: position 0 takes the case-0 key and position 6 takes the
	 * case-1 key. The chars are changed in place before the String is built and interned.
	 */
	private static String xorToString(char[] buffer) {
		for (int i = 0, key; buffer.length > i; i++) {
			switch(i % 5){
			case 0:
				key = 0x7f;   
				break; 	 
			case 1:
				key = 0x3f;   
				break; 	 
			case 2:
				key = 0x7a;   
				break; 	 
			case 3:
				key = 0x05;   
				break; 	 
			default:
				key = 0x55;   
			}
			buffer[i] = (char) (buffer[i] ^ key);
		}
		return new String(buffer).intern();
	}
}
