package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Localized message provides <tt>language</tt>-specific messages.
 */
public final class LocalizedMessage extends AbstractMessage {

    /** Unique message Id. */
    public static final int TYPE_ID = 53;

    /** Message. */
    private final String message;

    /** Language tag. */
    private final String languageTag;

    private static final String[] strings = new String[]{
    decodeXor(toCharKey("")), decodeXor(toCharKey("")),
    decodeXor(toCharKey("")), decodeXor(toCharKey("")),
    decodeXor(toCharKey(""))
  };

    /**
     * Reads the message from the input stream.
     *
     * @param stream stream to read the message from.
     *
     * @return message.
     *
     * @throws IOException if an I/O error occurs.
     */
    public static LocalizedMessage readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);

        String message = new String(LengthPrefixedIO.readBytes(stream), strings[1]);
        String langTag = new String(LengthPrefixedIO.readBytes(stream), strings[0]);

        return new LocalizedMessage(message, langTag);
    }

    /**
     * Creates a new message.
     *
     * @param message message.
     * @param langTag language tag.
     *
     * @throws NullPointerException if <code>message</code> or <code>langTag</code> is <code>null</code>.
     */
    public LocalizedMessage(String message, String langTag) {
        super(TYPE_ID);

        Assert.notNull(message);
        Assert.notNull(langTag);

        this.message = message;
        this.languageTag = langTag;
    }

    /**
     * Gets the message.
     *
     * @return the message.
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Gets the language tag.
     *
     * @return the language tag.
     */
    public String getLanguageTag() {
        return this.languageTag;
    }

    /**
     * Writes the message on the output stream.
     *
     * @param stream stream to write the message to.
     *
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        LengthPrefixedIO.writeBytes(this.message.getBytes(strings[1]), stream);
        LengthPrefixedIO.writeBytes(this.languageTag.getBytes(strings[0]), stream);
    }

    /**
     * Returns string representation of the object.
     *
     * @return string representation of the object.
     */
    @Override
    public String toString() {
        StringBuffer text = new StringBuffer();

        text.append(strings[4]);
        text.append(strings[2]).append(message);
        text.append(strings[3]).append(languageTag).append("");

        return text.toString();
    }

    private static char[] toCharKey(String s0) {
		char[] chars = s0.toCharArray();
		if(chars.length == 1) chars[0] ^= 75;
		return chars;
	}
	
	private static String decodeXor(char[] chars) {
		for (int i=0, m=chars.length; i<m; i++) {
			chars[i] ^= (i % 5 == 0) ? 34 : (i % 5 == 1) ? 35 : (i % 5 == 2) ? 79 : (i % 5 == 3) ? 79 : 75;
		}
		return new String(chars).intern();
	}
}
