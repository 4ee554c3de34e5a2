/*
 * Encodes one Command class onto a stream and parses commands back; returning null from read tells
 * AttributeStore to try the next codec.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.ClientSessionContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface CommandCodec {

  String CHARSET = "UTF-8";

  String getName();

  Class getCommandClass();

  String getKeyword();

  boolean isMultiline();

  void write(Command command, OutputStream out) throws IOException;

  Command read(ClientSessionContext context, InputStream in) throws IOException;
}
