/*
 * Codec for type code 14 that writes SendDataEvent as a 32-bit id, a length-prefixed byte array
 * and a token-encoded FileAttributes, and reads the same three fields back in that order to
 * rebuild the event for a session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferSerializer implements MessageCodec5 {

	public int getTypeCode() {
		return 14;
	}

	public Class[] getMessageClasses() {
		return new Class[]{SendDataEvent.class};
	}

	public void write(ChannelEvent message, OutputStream out) throws IOException {

		// The cast fails for any other message class; getMessageClasses lists only SendDataEvent.
		SendDataEvent event = (SendDataEvent) message;

		UInt32.writeUInt32(event.getTimestamp(), out);
		LengthPrefixedIO.writeBytes(event.getData(), out);
		TokenIo2.write(event.getTarget(), out);
	}

	public ChannelEvent read(ClientSessionContext context, InputStream in) throws IOException {

		// Field order must mirror write: id, data bytes, then attributes.
		long channelId = UInt32.readUInt32(in);
		byte[] xferTask = LengthPrefixedIO.readBytes(in);
		FileAttributes result = TokenIo2.read(in);
		return new SendDataEvent(context, channelId, xferTask, result);
	}
}
