/*
 * Codec for type id 81 that writes BytesRequest data unchanged and reads it back into a new
 * BytesRequest.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Codec for raw payloads. */
public final class RawPayloadCodec implements PacketCodec {
	public int getTypeId() {
		return 81;
	}

	public Class[] getTypes() {
		return new Class[] { BytesRequest.class };
	}

	public void write( LimitedRequest command, OutputStream out ) throws IOException {
		out.write(((BytesRequest)command).getData());
	}

	public LimitedRequest read( ClientSessionContext context, InputStream in ) throws IOException {
		// The payload length is whatever in.available() reports at this point.
		byte[] data = new byte[in.available()];
		IOTools.read(data, in);
		return new BytesRequest(context, data);
	}
}
