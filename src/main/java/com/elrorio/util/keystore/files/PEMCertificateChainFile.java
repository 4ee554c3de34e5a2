/*
 * Writes a certificate chain to a DataSource as text and reads it back through pluggable readers.
 * Each certificate is written as a header line, its Base64-encoded DER bytes and a footer line.
 * read tries each DataReader in order on a new input stream and returns the first chain that
 * parses. Reading uses KeyStoreFile.abortReaders to stop after the first failure. Every write
 * failure is wrapped into an IOException, and the writer is always closed.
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

public class PEMCertificateChainFile implements DataSourceFile<Certificate[]> {


    private final DataSource                       source;
    /**
     * Tried in array order; with no readers, read throws at once.
     */
    private final DataReader<Certificate[]>[]      readers;
	
	  /**
	   * Built at class load: 0 and 1 go into toString, 3 and 2 are the header and footer lines
	   * written around each certificate, and 4 is the error when all readers fail.
	   */
	  private static final String[] messages = new String[]
              {
              decodeString(decodeChars("")), 
              decodeString(decodeChars("")), 
              decodeString(decodeChars("")), 
              decodeString(decodeChars("")),
              decodeString(decodeChars("")) 
              };

    public PEMCertificateChainFile(DataSource file, DataReader<Certificate[]>... readers) {
        Assert.notNull(file);

        this.source = file;
        this.readers = readers;
    }

    public boolean writeAllowed() {
        return source.writeAllowed();
    }

    public boolean readAllowed() {
        return source.readAllowed();
    }

    public void write(Certificate[] certificateChain) throws IOException {
        int abortReaders = KeyStoreFile.abortReaders;
        // OutputStreamWriter uses the platform default charset, and closing the BufferedWriter
        // also closes the source's stream.
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(source.getOutputStream()));
        try {
            for (Certificate certificate : certificateChain) {
                // Per certificate: header, newline, Base64 body, newline, footer, newline; newLine
                // writes the system line separator.
                writer.write(messages[3]);
                writer.newLine();
                // getEncoded can throw CertificateEncodingException, which is wrapped by the catch
                // below.
                writer.write(Base64Format.formatData(certificate.getEncoded()));
                writer.newLine();
                writer.write(messages[2]);
                writer.newLine();
                if (abortReaders != 0) {
                    break;
                }
            }
        } catch (Exception e) {
            throw IOTools.ioException(e);
        } finally {
            IOTools.close(writer);
        }
    }

    public Certificate[] read() throws IOException {
        // Example: if the first reader throws and abortReaders is 0, the second reader gets a new
        // stream; the first failure's cause is dropped.
        for (DataReader<Certificate[]> reader : readers) {
            try {
                return read(reader);
            } catch (Exception e) {
                if (KeyStoreFile.abortReaders != 0) {
                    break;
                }
            }
        }
        throw new IOException(messages[4]);
    }

    public DataSourceFile<Certificate[]> copy(DataSource source) {
        // The copy shares the same readers array.
        return new PEMCertificateChainFile(source, readers);
    }

    @Override
    public String toString() {
        return messages[1] +
                this.source +
                messages[0] +
                Arrays.asList(this.readers) +
                '}';
    }

    /**
     * Each attempt opens and closes its own stream, so a reader that fails midway leaves no partly
     * read stream for the next reader.
     */
    private Certificate[] read(DataReader<Certificate[]> reader) throws Exception {
        InputStream inputStream = source.getInputStream();
        try {
            return reader.read(inputStream);
        } finally {
            IOTools.close(inputStream);
        }
    }
    
/**
 * Only a one-char input is changed by XOR; any other input is returned as its chars.
 */
private static char[] decodeChars(String keypassword)
    {
        char[] ckeyPassword = keypassword.toCharArray();
        if (ckeyPassword.length == 1)
        {
        	ckeyPassword[0] ^= 0x6;
        }
        return ckeyPassword;
    } 
    
// XOR-decodes the characters with a repeating five-value key
private static String decodeString(char[] ckeyPassword)
    {        
    	 // Index i uses getKey(i % 5); index 8 uses getKey(3).
    	 for (int i = 0, max = ckeyPassword.length; i < max; i++)
         {
             ckeyPassword[i] ^= getKey(i % 5);
         }
         return new String(ckeyPassword).intern();
    } 

private static int getKey(int x)
{
	 // An argument outside 0 to 4 gives 0, so XOR leaves the char unchanged.
	 switch(x)
   	 {
   	 	case 0: return 29;
   	 	case 1: return 11;
   	 	case 2: return 108;
   	 	case 3: return 109;
   	 	case 4: return 0x6;
   	 
   	 }
	 return 0;	
}	
}
