/*
 * Encodes a DataPacket as an unsigned 32-bit timestamp followed by length-prefixed bytes, under
 * type code 8. read takes the fields back in the same order.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for {@link DataPacket} messages.
 */
public class DataMessageSerializer implements MessageCodec5 {
	/** {@inheritDoc} */
	public int getTypeCode() {
		return 8;
	}

	/** {@inheritDoc} */
	public Class[] getMessageClasses() {
		return new Class[] {
			DataPacket.class
		};
	}

	/** {@inheritDoc} */
	public void write(ChannelEvent msg, OutputStream out) throws IOException {
		DataPacket window = (DataPacket) msg;
		// The field order here must match read: first the uint32, then the byte block.
		UInt32.writeUInt32(window.getTimestamp(), out);
		LengthPrefixedIO.writeBytes(
			window.getData(), out
		);
	}

	/** {@inheritDoc} */
	public ChannelEvent read(ClientSessionContext ccntx, InputStream in)
			throws IOException {
		long id = UInt32.readUInt32(in);
		byte[] data = LengthPrefixedIO.readBytes(in);
		return new DataPacket(ccntx, id, data);
	}
}
