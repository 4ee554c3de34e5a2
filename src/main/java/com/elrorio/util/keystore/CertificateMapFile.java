/*
 * Adapts CertificateMap persistence to the DataFile interface by taking streams from a DataSource
 * and passing them to CertificateMapAssembler. Permission queries go straight to the source. Each
 * read or write opens a fresh stream and closes it in finally, even though the assembler closes it
 * too.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CertificateMapFile implements DataFile<CertificateMap> {

    private final DataSource source;

    public CertificateMapFile(DataSource source) {
        Assert.notNull(source);
        this.source = source;
    }

    public boolean writeAllowed() {return source.writeAllowed();}

    public boolean readAllowed() {return source.readAllowed();}

    public void write(CertificateMap value) throws IOException {
        OutputStream out = source.getOutputStream();
        try {
            CertificateMapAssembler.write(value, out);
        } finally {
            IOTools.close(out);
        }
    }

    public CertificateMap read() throws IOException {
        InputStream in = source.getInputStream();
        try {
            return CertificateMapAssembler.read(in);
        } finally {
            IOTools.close(in);
        }
    }
}
