/*
 * Protocol message that carries one opaque byte-array handle. readFrom takes a 32-bit length from
 * the stream and then the length-prefixed handle, building the message through the private
 * constructor so the read length replaces whatever the base class set. writeTo writes the base
 * class output first and then the handle with a length prefix. accept passes the message to a
 * RecordVisitor by calling its visit method with this instance.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HandleMessage2 extends ProtocolMessage implements MessageVisitor {

	public static final int HANDLE_SIZE = 12;
    
	/**
	 * Text placed before the handle in toString; it is computed once when the class loads.
	 */
	private final static String prefix = fromXorChars(toXorChars(""));

    private final byte[] handle;

    public static ProtocolMessage readFrom(InputStream stream, String encoding) throws IOException {
        long length = UInt32.readValue(stream);
        // The length is read before the handle, so the stream must hold the 32-bit value first;
        // the encoding argument is not used.
        return new HandleMessage2(length, LengthPrefixedIO.readBytes(stream));
    }

    private HandleMessage2(long length, byte[] handle) {
        // Calls the public constructor first, so the null check on the handle runs before the read
        // length is stored.
        this(handle);
        setLength(length);
    }

    /**
     * Creates message for the given handle.
     * @param handle handle.
     */
    public HandleMessage2(byte[] handle) {
        // HANDLE_SIZE is passed to the ProtocolMessage constructor; a null handle fails the
        // assertion.
        super(HANDLE_SIZE);
        Assert.notNull(handle);
        this.handle = handle;
    }

    /**
     * Returns handle.
     * @return handle.
     */
    public byte[] getHandle() {
        // Returns the array that was passed in, not a copy.
        return handle;
    }

    @Override
    public void writeTo(OutputStream stream, String charset) throws IOException {
        // Base class output comes first and the handle follows with its length prefix.
        super.writeTo(stream, charset);

        LengthPrefixedIO.writeBytes(handle, stream);
    }

    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        // The visitor decides what message is returned; a null visitor fails the assertion.
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return prefix + handle;
    }
	/**
	 * Returns the string's chars as a new array; when the string is exactly one char long, that
	 * char is first XORed with 0x53.
	 */
	private static char[] toXorChars(String stringToEncode) {
		char chars[] = stringToEncode.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x53);
		return chars;

	}

	/**
	 * XORs each char in place with the char at i % 5 of a fixed five-char key and returns the
	 * interned string.
	 */
	private static String fromXorChars(char encodedChars[]) {
		char decodedChars[] = encodedChars;
		for (int i = 0, len = decodedChars.length; len > i; ++i)
			decodedChars[i] = (char) (decodedChars[i] ^ (char) "\040\106\053\160\123".charAt(i % 5));

		return new String(decodedChars).intern();
	}

}
