package com.elrorio.inet;

import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Message carrying a filename.
 */
public class FileNameMessage extends ProtocolMessage implements MessageVisitor {

    /** Unique message Id. */
    public static final int TYPE_ID = 13;

    /** Filename. */
    private final String fileName;

    private static final String prefix = fromXorChars(toXorChars(""));

    /**
     * Reads the message from the input stream.
     *
     * @param stream stream to read the message from.
     * @param receivingCharset transmiting charset.
     *
     * @return message.
     *
     * @throws IOException if an I/O error occurs.
     */
    public static ProtocolMessage readFrom(InputStream stream, String receivingCharset) throws IOException {
        long length = UInt32.readValue(stream);
        String fileName = LengthPrefixedIO.readString(stream, receivingCharset);

        return new FileNameMessage(length, fileName);
    }

    private FileNameMessage(long length, String fileName) {
        this(fileName);
        this.setLength(length);
    }

    /**
     * Creates a new message.
     *
     * @param fileName the filename.
     *
     * @throws NullPointerException if <code>fileName</code> is <code>null</code>.
     */
    public FileNameMessage(String fileName) {
        super(TYPE_ID);
        Assert.notNull(fileName);
        this.fileName = fileName;
    }

    /**
     * Gets the filename.
     *
     * @return the filename.
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Writes the message on the output stream.
     *
     * @param stream stream to write the message to.
     * @param sendingCharset transmiting charset.
     *
     * @throws IOException if an I/O error occurs.
     */
    @Override
    public void writeTo(OutputStream stream, String sendingCharset) throws IOException {
        super.writeTo(stream, sendingCharset);
        LengthPrefixedIO.writeString(fileName, sendingCharset, stream);
    }

    /**
     * This class follows the visitor design pattern. The accept method of the message of this class invokes the appropriate method <strong>visit(..)</strong> on the recieved
     * visitor passing the message. This can be thought of as call-back. This allows the visitor to execute an action without conditional processing on the messages
     * it visits. Since a visitor takes this kind of message as an argument and receives a message in return the visitor can be chained as in a filter pattern.
     *
     * @param visitor visitor to accept the message.
     *
     * @return resulting message.
     *
     * @throws IOException if an I/O error occurs.
     */
    public ProtocolMessage accept(RecordVisitor visitor) throws IOException {
        Assert.notNull(visitor);
        return visitor.visit(this);
    }

    /**
     * Returns string representation of the object.
     *
     * @return string representation of the object.
     */
    @Override
    public String toString() {
        return prefix + fileName;
    }

    private static char[] toXorChars(String s0) {
		char[] chars = s0.toCharArray();
		if(chars.length == 1) chars[0] ^= 90;
		return chars;
	}
	
	private static String fromXorChars(char[] chars) {
		for (int i=0, m=chars.length; i<m; i++) {
			chars[i] ^= (i % 5 == 0) ? 84 : (i % 5 == 1) ? 78 : (i % 5 == 2) ? 95 : (i % 5 == 3) ? 58 : 90;
		}
		return new String(chars).intern();
	}
}
