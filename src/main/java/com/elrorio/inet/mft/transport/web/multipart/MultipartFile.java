package com.elrorio.inet.mft.transport.web.multipart;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file received in a multipart (form upload) request.
 */
public interface MultipartFile {

    /** The file's name as the client gave it, without its folders. */
    String getName();

    String getFieldName();

    long getSize();

    boolean isEmpty();

    String getContentType();

    byte[] getBytes() throws IOException;

    InputStream getInputStream() throws IOException;

    /** Deletes the temporary copy of the file. */
    void delete();
}
