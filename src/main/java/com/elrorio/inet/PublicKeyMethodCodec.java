package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PublicKeyMethodCodec implements MessageCodec2 {
	private static final String NAME = decodeString(decodeChars(""));

	/** {@inheritDoc} */
	public String getName() {
		return NAME;
	}

	/** {@inheritDoc} */
	public Class[] getMessageClasses() {
		return new Class[] {
			EncryptedPayloadEvent.class
		};
	}

	/** {@inheritDoc} */
	public void writeMessage(LimitedRequest msg, OutputStream out) throws IOException {
		EncryptedPayloadEvent payload = (EncryptedPayloadEvent)msg;
		if (payload.getMac() == null) {
			BooleanValue.writeFlag(false, out);
			LengthPrefixedIO.writeBytes(payload.getIv(), out);
			LengthPrefixedIO.writeBytes(payload.getPayload(), out);
		} else {
			BooleanValue.writeFlag(true, out);
			LengthPrefixedIO.writeBytes(payload.getIv(), out);
			LengthPrefixedIO.writeBytes(payload.getPayload(), out);
			LengthPrefixedIO.writeBytes(payload.getMac(), out);
		}
	}

	/** {@inheritDoc} */
	public LimitedRequest readMessage(ClientSessionContext cs, byte[] chID,
			byte[] type, InputStream in) throws IOException{
		boolean hasMac = BooleanValue.readFlag(in);
		byte[] iv = LengthPrefixedIO.readBytes(in);
		byte[] payload = LengthPrefixedIO.readBytes(in);
		byte[] hash= hasMac ? LengthPrefixedIO.readBytes(in) : null;
		return new EncryptedPayloadEvent(cs, chID, type, iv, payload, hash);
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			int i = 0;
			chars[i] = (char) (chars[i] ^ 50);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int l = chars.length;
		char[] out = chars;
		for (int i = 0; i < l; i++) {
			out[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? 110 : i % 5 == 1 ? 38 : i % 5 == 2 ? 13 : i % 5 == 3 ? 54 : 50));
		}
		return new String(out).intern();
	}
}
