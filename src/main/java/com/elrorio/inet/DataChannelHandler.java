/*
 * For each session, binds this handler to DataPacket and registers the three codecs with it. A
 * failure sends a SendTask with code 4 back to the remote channel.
 */
package com.elrorio.inet;

/**
 * Handles {@link DataPacket} messages of a session.
 */
public class DataChannelHandler extends FileInfoEventHandler {
	/**
	 * Being static, these codec instances are shared by every session that this handler sets up.
	 */
	private static final MessageCodec5[] codecs =
			new MessageCodec5[] {
		new DataMessageSerializer(),
		new SessionMessageCodec(),
		new ExtendedMessageCodec()
	};
	private static final String[] strings =
		new String[]{
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handle(PayloadEvent2 event) {
		ClientSessionContext cntx = event.getPayload();
		cntx.bind(DataPacket.class, this);
		registerAll(cntx, codecs);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void sendFailure(ClientSessionContext cntx, long remoteID) {
		// The task is built and fired in one go, and nothing keeps a reference to it.
		new SendTask(
			cntx, remoteID, 4, strings[0], strings[1]
		).fire();
	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {

			int i = 0;
			chars[i] = (char) (chars[i] ^ 24);
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int l = chars.length;
		char[] out = chars;
		for (int i = 0; i < l; i++) {
			out[i] = (char) (chars[i] ^ (char) (i % 5 == 0 ? 48 : i % 5 == 1 ? 1 : i % 5 == 2 ? 73 : i % 5 == 3 ? 103
					: 24));
		}
		return new String(out).intern();
	}
}
