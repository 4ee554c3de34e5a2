package com.elrorio.util.keystore;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Key pair map file.
 * Permits reading and writing of key pair maps to a file.
 */
public class KeyPairMapFile implements DataFile<KeyPairMap> {

    private final DataSource source;

    /**
     * Constructs a key pair map file from a key pair data source.
     * @param source key pair data source
     */
    public KeyPairMapFile(DataSource source) {

        Assert.notNull(source);

        this.source = source;
    }

    /**
     * Allows writing key pairs to the data source.
     * @return true, if write is allowed, otherwise false
     */
    public boolean writeAllowed() {

        return source.writeAllowed();
    }

    /**
     * Allows reading key pairs from the data source.
     * @return true, if read is allowed, otherwise false
     */
    public boolean readAllowed() {

        return source.readAllowed();
    }

    /**
     * Writes a key pair map to the data source.
     * @param map key pair map to write to the data source
     * @throws IOException
     */
    public void write(KeyPairMap map) throws IOException {

        OutputStream output = source.getOutputStream();

        try {
            KeyPairMapAssembler.write(map, output);
        }

        finally {
            IOTools.close(output);
        }
    }

    /**
     * Reads a key pair map from the data source.
     * @return key pair map from the data source
     * @throws IOException
     */
    public KeyPairMap read() throws IOException {

        InputStream input = source.getInputStream();

        try {
            return KeyPairMapAssembler.read(input);
        }

        finally {
            IOTools.close(input);
        }
    }

}
