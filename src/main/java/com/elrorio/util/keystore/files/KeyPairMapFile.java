/*
 * Binds a DataSource to the KeyPairMap format. write passes the map and a new output stream from
 * the source to KeyPairMapAssembler. read parses a new input stream through the same assembler.
 * Each method closes its stream in a finally block, even when parsing or writing fails. Permission
 * checks go to the source, copy reuses the format on another source, and toString puts the source
 * between a fixed prefix and a closing brace.
 */
package com.elrorio.util.keystore.files;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.KeyPairMapAssembler;
import com.elrorio.util.serialization.DataSource;
import com.elrorio.util.serialization.DataSourceFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class KeyPairMapFile implements DataSourceFile<KeyPairMap> {

    private final DataSource source;

    /**
     * Set once when the class loads; decodeChars changes the array and decodeString then works on
     * it in place.
     */
    private static final String toStringPrefix = decodeString(decodeChars(""));

    public KeyPairMapFile(DataSource source) {
        Assert.notNull(source);

        this.source = source;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(KeyPairMap keyPairMap) throws IOException {
        // The stream belongs to this call alone and is closed even if the assembler throws midway.
        OutputStream outputStream = source.getOutputStream();
        try {
            KeyPairMapAssembler.write(keyPairMap, outputStream);
        } finally {
            IOTools.close(outputStream);
        }
    }

    public KeyPairMap read() throws IOException {
        // Any exception from the assembler reaches the caller unchanged, after the stream is
        // closed.
        InputStream inputStream = source.getInputStream();
        try {
            return KeyPairMapAssembler.read(inputStream);
        } finally {
            IOTools.close(inputStream);
        }
    }

    public DataSourceFile<KeyPairMap> copy(DataSource source) {
        return new KeyPairMapFile(source);
    }

    @Override
    public String toString() {
        return toStringPrefix +
                this.source +
                '}';
    }

    
/**
 * Only an input of exactly one char is changed; an empty or longer string is returned as its plain
 * char array.
 */
private static char[] decodeChars(String keypassword)
    {
        char[] ckeyPassword = keypassword.toCharArray();
        if (ckeyPassword.length == 1)
        {
        	ckeyPassword[0] ^= 0x36;
        }
        return ckeyPassword;
    }  
    
// XOR-decodes the characters with a repeating five-value key
private static String decodeString(char[] ckeyPassword)
    {        
    	 // Position i is XORed with getKey(i % 5), so positions 0 and 5 share one key value.
    	 for (int i = 0, max = ckeyPassword.length; i < max; i++)
         {
             ckeyPassword[i] ^= getKey(i % 5);
         }
         return new String(ckeyPassword).intern();
    } 	
 
 private static int getKey(int x)
 {
	 // An argument outside 0 to 4 returns 0, and XOR with 0 leaves a char as it was.
	 switch(x)
    	 {
    	 	case 0: return 17;
    	 	case 1: return 55;
    	 	case 2: return 76;
    	 	case 3: return 121;
    	 	case 4: return 54;
    	 }	
	 return 0;
 }	

}
