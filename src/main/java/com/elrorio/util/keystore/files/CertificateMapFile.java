/*
 * Binds a DataSource to the CertificateMap format. write hands the map and a new output stream
 * from the source to CertificateMapAssembler. read parses a new input stream from the source
 * through the same assembler. Both close their stream in a finally block, even when the assembler
 * throws. Read and write permissions come straight from the source, copy puts the same format on
 * another source, and toString wraps the source's text in a fixed prefix and a closing brace.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.CertificateMapAssembler;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CertificateMapFile implements DataSourceFile<CertificateMap> {

    private final DataSource                source;

    /**
     * Computed once at class load: decodeChars runs first and decodeString then works on the same
     * array.
     */
    private static final String toStringPrefix = decodeString(decodeChars(""));

    public CertificateMapFile(DataSource source) {
        Assert.notNull(source);

        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(CertificateMap certificateMap) throws IOException {
        // Each call gets its own stream and closes it here, so no stream is shared between calls
        // and the caller never owns one.
        OutputStream outputStream = source.getOutputStream();
        try {
            CertificateMapAssembler.write(certificateMap, outputStream);
        } finally {
            IOTools.close(outputStream);
        }
    }

    public CertificateMap read() throws IOException {
        // When the assembler throws, its exception leaves read unchanged after the stream is
        // closed.
        InputStream inputStream = source.getInputStream();
        try {
            return CertificateMapAssembler.read(inputStream);
        } finally {
            IOTools.close(inputStream);
        }
    }

    public DataSourceFile<CertificateMap> copy(DataSource source) {
        // The new instance shares only the format; its permissions and streams come from the given
        // source.
        return new CertificateMapFile(source);
    }

    @Override
    public String toString() {
        return toStringPrefix +
                this.source +
                '}';
    }

    
/**
 * Only a one-character input is changed, by XOR on that single char; an input of any other length
 * comes back as its plain char array.
 */
private static char[] decodeChars(String keypassword)
    {
        char[] ckeyPassword = keypassword.toCharArray();
        if (ckeyPassword.length == 1)
        {
        	ckeyPassword[0] ^= 0x2d;
        }
        return ckeyPassword;
    }  
    
// XOR-decodes the characters with a repeating five-value key
private static String decodeString(char[] ckeyPassword)
    {        
    	 // The key repeats every five positions, so index 7 uses getKey(2).
    	 for (int i = 0, max = ckeyPassword.length; i < max; i++)
         {
             ckeyPassword[i] ^= getKey(i % 5);
         }
         return new String(ckeyPassword).intern();
    } 	
 
 private static int getKey(int x)
 {
	 // decodeString only passes values 0 to 4; any other value falls through to 0, which leaves a
	 // char unchanged under XOR.
	 switch(x)
    	 {
    	 	case 0: return 56;
    	 	case 1: return 4;
    	 	case 2: return 19;
    	 	case 3: return 47;
    	 	case 4: return 45;
    	 }
    	 return 0;
 }	
}
