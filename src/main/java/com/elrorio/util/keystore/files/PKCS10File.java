/*
 * Writes a PKCS#10 certification request as text and does not support reading it back. write
 * builds the whole output in memory: a leading table entry, then the Base64-formatted request
 * encoding, then two more entries. StringTools.encode turns the text into bytes using table entry
 * 0 as its second argument, and the bytes go out in a single write call.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.Base64Format;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.OutputStream;

import org.bouncycastle.jce.PKCS10CertificationRequest;

/** 
 * A PKCS#10 implementation for storing a certificate signing request.
 * Worth noting is PKCS#10 files can only be <b>written</b> (no reader is
 * provided).
 * 
 */
public class PKCS10File implements DataSourceFile<PKCS10CertificationRequest> {

	/**
	 * The only state. Each write opens and closes its own output stream.
	 */
	private final DataSource source;
    
    public PKCS10File(DataSource source) {
        // A null source fails here instead of on the first write.
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(PKCS10CertificationRequest request) throws IOException {
       // The pieces are joined directly with no newLine calls, so any line breaks must come from
       // the table entries or from Base64Format.
       StringBuilder sb = new StringBuilder(strings[2]);
        sb.append(Base64Format.formatData(request.getEncoded())).append(strings[1]);
        sb.append(strings[3]);
        OutputStream stream = source.getOutputStream();
        try {
            // The stream is opened only after the text is complete. A failure in getEncoded or
            // formatData therefore never opens or truncates the output.
            stream.write(StringTools.encode(sb.toString(), strings[0]));
        } finally {
            IOTools.close(stream);
        }
    }

    public PKCS10CertificationRequest read() throws IOException {
        // This throws an unchecked exception, not IOException, so callers that only catch
        // IOException will not handle it.
        throw new UnsupportedOperationException();
    }

    public DataSourceFile<PKCS10CertificationRequest> copy(DataSource source) {
        // No state other than the source exists, so nothing else is carried over.
        return new PKCS10File(source);
    }

    /**
     * Built at class load. write uses all four entries by fixed index.
     */
    private static final String[] strings;
    static {
    	strings = new String[]{
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    		xorToString(toCharBuffer("")),
    	};
	}	
    
    /**
     * Changes only a one-character input, by XOR with this class's default key.
     */
    private static char[] toCharBuffer(String str) {
		char[] buffer = str.toCharArray();
		if (buffer.length == 1)
		        buffer[0] ^= 0x2e;
		return buffer;
	}

	/**
	 * Position i uses the key of case i % 5. For example, positions 2 and 7 share the case-2 key.
	 * The result is interned.
	 */
	private static String xorToString(char[] buffer) {
		for (int i = 0, key; buffer.length > i; i++){
			switch(i % 5){
			case 0:
				key = 0x77;   
				break; 	 
			case 1:
				key = 0x47;   
				break; 	 
			case 2:
				key = 0x27;   
				break; 	 
			case 3:
				key = 0x5b;   
				break; 	 
			default:
				key = 0x2e;   
			}
			buffer[i] = (char) (buffer[i] ^ key);
		}
		return new String(buffer).intern();
	}
}
