/*
 * Contract for a named codec that lists the message types it covers, writes a LimitedRequest body
 * to a stream and reads one back for a session and request id.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface MessageCodec3 {

	String getName();

	Class[] getTypes();

	void writeBody(LimitedRequest limitedRequest, OutputStream outputStream) throws IOException;

	LimitedRequest readBody(ClientSessionContext clientSessionContext, long requestId, boolean flag, InputStream inputStream) throws IOException;
}
