/*
 * For each session, binds this handler to TextMessage and registers three codecs. sendNotFound
 * replies with code 2 and sendFailure with code 4. Both pass strings[0] as the last SendTask
 * argument and differ only in the text before it.
 */
package com.elrorio.inet;

/**
 * Handles {@link TextMessage} messages of a session.
 */
public class ExtendedChannelHandler extends ExistenceCheckHandler {
	/**
	 * This static array is shared by all sessions. It differs from the data handler's set only in
	 * its first codec.
	 */
	private static final MessageCodec5[] codecs =
			new MessageCodec5[] {
		new BlobMessageCodec(),
		new SessionMessageCodec(),
		new ExtendedMessageCodec()
	};
	private static final String[] strings = new String[]{
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handle(PayloadEvent2 event) {
		ClientSessionContext cntx = event.getPayload();
		cntx.bind(TextMessage.class, this);
		registerAll(cntx, codecs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void sendNotFound(ClientSessionContext cntx, long remoteID) {
		// Code 2 here, against code 4 in sendFailure, is what lets the remote side tell the two
		// replies apart.
		new SendTask(
			cntx, remoteID, 2, strings[2], strings[0]
		).fire();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void sendFailure(ClientSessionContext cntx, long remoteID) {
		new SendTask(
			cntx, remoteID, 4, strings[1], strings[0]
		).fire();
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {

			int i = 0;
			chars[i] = (char) (chars[i] ^ 80);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int l = chars.length;
		char[] out = chars;
		for (int i = 0; i < l; i++) {
			out[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? 88 : i % 5 == 1 ? 119 : i % 5 == 2 ? 41 : i % 5 == 3 ? 3
					: 80));
		}
		return new String(out).intern();
	}
}
