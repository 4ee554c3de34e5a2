/*
 * Connects a DataSource to a DataCodec for PgpKeystore. write opens the source's output stream and
 * hands it to the codec, and read does the same with the input stream. Both close their stream in
 * a finally block, even when the codec fails. The one-argument constructor uses PGPKeystoreCodec,
 * and the permission queries simply pass through to the source.
 */
package com.elrorio.pgp;

import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.serialization.DataCodec;
import com.elrorio.util.serialization.DataFile;
import com.elrorio.util.serialization.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class
     PGPKeystoreFile
        implements
            DataFile<PgpKeystore>{

    private final DataSource source;
            private final DataCodec<PgpKeystore> codec;

    public
        PGPKeystoreFile(DataSource source, DataCodec<PgpKeystore> codec) {
            Assert.notNull(source);
            this.source = source;
            Assert.notNull(codec);
            this.codec = codec;
        }

    public
        PGPKeystoreFile(DataSource source) {
            this(source, new PGPKeystoreCodec());
        }

    public
        boolean
            writeAllowed(){
                return source.writeAllowed();
            }

    public
        boolean
            readAllowed(){
                return source.readAllowed();
            }

    public
        void
            write(PgpKeystore keystore)
                throws
                    IOException{

                // The stream is opened before the try block, so if getOutputStream throws there is
                // nothing to close.
                OutputStream outputStream = source.getOutputStream();
                try {
                    codec.write(keystore, outputStream);
                } finally {
                    IOTools.close(outputStream);
                }
            }

    public
        PgpKeystore
            read()
                throws
                    IOException{

                // write and read do not call readAllowed or writeAllowed themselves; callers that
                // need those checks must make them first.
                InputStream inputStream = source.getInputStream();
                try {
                    return codec.read(inputStream);
                } finally {
                    IOTools.close(inputStream);
                }
            }
}
