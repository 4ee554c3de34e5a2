/*
 * Variant of PingReplyHandler for a session that binds ChunkPacket events to this object and
 * registers one further codec. Apart from that setup it changes only sendWindowAdjust, which fires
 * a SendTask carrying the request id, status 8 and two fixed strings built once at class load.
 */
package com.elrorio.inet;

public class StatusRequestHandler extends PingReplyHandler {

	private static final MessageCodec5[] handlers = {new ExtendedMessageCodec()};

	@Override
	public void handle(PayloadEvent2 payloadEvent2) {
		ClientSessionContext context = payloadEvent2.getPayload();
		// Binding comes before codec registration, as in the other session handlers here.
		context.bind(ChunkPacket.class, this);
		registerAll(context, handlers);
	}

	@Override
	protected void sendWindowAdjust(ClientSessionContext context, long requestId) {
		new SendTask(context, requestId, 8, strings[0], strings[1]).fire();
	}

	private static char[] toChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'g';
		}
		return chars;
	}

	/**
	 * XORs each character in place with a key cycling every five positions, then interns the
	 * result.
	 */
	private static String decode(final char[] chars) {
		int length = chars.length;
		final char[] compar = chars;

		for (int i = 0; i < (length = length); i++) {

			int ii;
			switch (i % 5) {
				case 0:
					ii = 21;
					break;

				case 1:
					ii = 111;
					break;

				case 2:
					ii = 35;
					break;

				case 3:
					ii = 112;
					break;

				default:
					ii = 103;
					break;
			}
			final char c = (char) ii;
			compar[i] ^= c;
		}

		return new String(compar).intern();
	}

	/**
	 * Two reply strings passed by sendWindowAdjust, index 0 first.
	 */
	private static final String[] strings = {
			decode(toChars("")), decode(toChars(""))
	};
}
