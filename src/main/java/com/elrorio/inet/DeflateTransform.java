/*
 * Compresses or decompresses byte chunks through one CompressionStream, the direction set by the
 * finished flag: true uses deflate, false uses inflate. finish and reset switch direction by
 * reinitialising the stream for deflate or inflate. transformRange points the stream at the
 * caller's slice, collects output into a fixed 131072-byte buffer and returns a copy of just the
 * bytes produced.
 */
package com.elrorio.inet;

public class DeflateTransform extends Codec3 {

	private static final int BUFFER_SIZE = 0x20000;
	public static final String NAME = decodeString(encodeChars(""));

	public DeflateTransform(boolean finish) {

		super(NAME);

		// The constructor argument picks the starting direction; when true, deflate is initialised
		// instead of inflate.
		this.finished = finish;
		if (finished) {

			state.deflateInit(-1);
			if (CompressionStream.controlFlag != 0) {
				return;
			}
		}

		state.inflateInit();
	}

	public void finish() {

		state.deflateInit(-1);
		finished = true;
	}

	public void reset() {

		state.inflateInit();
		finished = false;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public byte[] transform(byte[] b) {
		return transformRange(b, 0, b.length);
	}

	@Override
	public byte[] transformRange(byte[] b, int start, int length) {

		// The input fields refer to the caller's array directly, so its contents must stay
		// unchanged during the call.
		state.inBuffer = b;
		state.inOffset = start;
		state.inAvail = length;

		state.outBuffer = buffer;
		state.outOffset = 0;
		state.outAvail = buffer.length;

		// One call with mode 1 in the current direction; any nonzero return code becomes a
		// RuntimeException.
		int rc = finished ? state.deflate(1) : state.inflate(1);
		if (rc != 0)
			throw new RuntimeException(strings);

		// Output size is the buffer size minus the space left; if 131000 bytes remain free, 131072
		// minus 131000 gives 72 bytes produced.
		int resultLength = BUFFER_SIZE - state.outAvail;
		byte[] result = new byte[resultLength];
		// Copies out because the same buffer is reused by the next call.
		System.arraycopy(buffer, 0, result, 0, resultLength);
		return result;
	}

	private boolean finished = false;
	private final CompressionStream state = new CompressionStream();
	/**
	 * Output buffer shared by every transformRange call on this object.
	 */
	private final byte[] buffer = new byte[BUFFER_SIZE];

	private static char[] encodeChars(final String s) {
		final char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= '\n';
		}
		return chars;
	}

	private static String decodeString(final char[] chars) {
		int length = chars.length;
		final char[] var = chars;

		for (int i = 0; i < (length = length); i++) {

			int ii;

			switch (i % 5) {
				case 0:
					ii = 'z';
					break;
				case 1:
					ii = '[';
					break;
				case 2:
					ii = 'k';
					break;
				case 3:
					ii = 'k';
					break;
				default:
					ii = '\n';
					break;
			}

			final char c = (char) ii;
			var[i] ^= c;
		}

		return new String(var).intern();
	}

	private static final String strings = decodeString(encodeChars(""));
}
