/*
 * Answers status requests on a client session. handle binds SendTask messages to this handler and
 * registers one ExtendedMessageCodec. Each request is answered with a new SendTask under the same
 * message id, carrying code 8 and two texts from the strings table. The request is then marked
 * handled.
 */
package com.elrorio.inet;

/**
 * Status request message handler.
 */

public class StatusRequestHandler2 extends AbstractAccountHandler
		implements ResponseEventHandler5 {
	private static final MessageCodec5[] codecs = new MessageCodec5[] { new ExtendedMessageCodec() };
	private static final String[] strings = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), };

	public void handle(PayloadEvent2 eventData) {
		ClientSessionContext connection = eventData.getPayload();
		connection.bind(SendTask.class, this);
		registerAll(connection, codecs);
	}

	public void handleResponse(SendTask message) {
		ClientSessionContext connection = message.getContext();
		long messageId = message.getTimestamp();
		// The reply reuses the request's timestamp as its id, so the two can be paired.
		sendStatus(connection, messageId);
		// Marked handled only after sendStatus returns; an exception from the reply skips this.
		message.setHandled();
	}

	protected void sendStatus(ClientSessionContext connection, long messageId) {
		new SendTask(connection, messageId, 8, strings[0],
				strings[1]).fire();
	}

	private static char[] toXorChars(String plain) {
		char[] chars = plain.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x51;
		}
		return chars;
	}

	/**
	 * XORs each character in place using a key chosen by its index modulo 5, then interns the
	 * result.
	 */
	private static String decodeString(char[] chars) {
		char[] c = chars;
		for (int i = 0, len = c.length; i < len; ++i) {
			c[i] ^= (0 == i % 5 ? 0x31 : 1 == i % 5 ? 0x1a : 2 == i % 5 ? 0x2f
					: 3 == i % 5 ? 0xc : 0x51);
		}
		return new String(c).intern();
	}

}
