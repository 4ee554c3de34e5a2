/*
 * Codec contract: a name, the handled types, writing a LimitedRequest, and reading one from a
 * session context, three long values and a stream.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec {

  String getName();

  Class[] getTypes();

  void write(LimitedRequest command, OutputStream outputStream)
    throws IOException;

  LimitedRequest read(ClientSessionContext event, long option, long support, long extra,
    InputStream inputStream) throws IOException;
}
