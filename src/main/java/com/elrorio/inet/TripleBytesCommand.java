package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Base class for 3-byte-arrays  commands.
 */
public abstract class TripleBytesCommand
	extends LimitedRequest {

	private final byte[] firstBytes, secondBytes, thirdBytes;

	private static final String[] strings = {
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars("")),
			decode(toXorChars(""))};

	/**
	 * Construct new instance.
	 *
	 * @param context event context
	 * @param first first bytes field
	 * @param second second bytes field
	 * @param third third bytes field
	 */
	protected TripleBytesCommand(ClientSessionContext context, byte[] first,
			byte[] second, byte[] third) {
		super(context);
		Assert.notNull(first);
		this.firstBytes = first;
		Assert.notNull(second);
		this.secondBytes = second;
		Assert.notNull(third);
		this.thirdBytes = third;
	}

	/**
	 * Command's first binary field.
	 *
	 * @return first field
	 */
	public byte[] getFirstBytes() {
		return this.firstBytes;
	}

	/**
	 * Command's first argument.
	 *
	 * @return first argument
	 */
	public String getFirst() {
		return StringTools.decode(this.firstBytes, strings[1]);
	}

	/**
	 * Command's second binary field.
	 *
	 * @return second field
	 */
	public byte[] getSecondBytes() {
		return this.secondBytes;
	}

	/**
	 * Command's second argument.
	 *
	 * @return second argument
	 */
	public String getSecond() {
		return StringTools.decode(this.secondBytes, strings[1]);
	}

	/**
	 * Command's third binary field.
	 *
	 * @return third field
	 */
	public byte[] getThirdBytes() {
		return this.thirdBytes;
	}

	/**
	 * Command's third argument.
	 *
	 * @return third argument
	 */
	public String getThird() {
		return StringTools.decode(this.thirdBytes, strings[1]);
	}

	public String getName() {
		return strings[0];
	}

	public String getParametersString() {
		return (strings[5] +
		position + strings[4] +
		getFirst() +
		strings[2] +
		getSecond() +
		strings[3] +
		getThird());
	}

	protected void accept(EventHandler handler) {
		((SessionEventHandler5) handler).onEvent(this);
	}

	// XOR-decodes an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x53;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 29;
					break;
				case 3:
					key = 94;
					break;
				default:
					key = 83;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
