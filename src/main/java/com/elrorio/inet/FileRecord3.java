package com.elrorio.inet;

import com.elrorio.inet.listing.Field2;
import com.elrorio.inet.listing.Node;
import com.elrorio.inet.session.ProtocolMessage;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Represents a name, flags bitmask and extended attribute data. */
public class FileRecord3 extends ProtocolMessage implements MessageVisitor {
	/** The message type code. */
	public static final int FILE_TYPE = 3;
	/** The name of the file. */
	protected final String fileName;
	/** The flags. */
	protected final Node flags;
	/** The access type. */
	protected final Field2 accessType;
	/** Extended attribute data. */
	protected final ProfileData attrs;

	/** Reads the byte stream and builds the corresponding message object. */
	public static ProtocolMessage readFrom(InputStream in, String encoding) throws IOException {
		final long ln = UInt32.readValue(in);
		final String fileName = LengthPrefixedIO.readString(in, encoding);
		final TransferOptions options = TransferOptions.readFrom(in, encoding);
		final ProfileData profileData = ProfileData.read(in, encoding);
		final FileRecord3 msg = new FileRecord3(
			fileName, options.toOptions(), options.toConfig(), profileData
		);

		msg.setLength(ln);
		return msg;
	}

	/**
	 * Creates an instance of this class.
	 *
	 * @param fileName the file name
	 * @param flags the bit flags
	 * @param accessType the access type
	 * @param attrs the extended attribute data
	 */
	public FileRecord3( String fileName, Node flags, Field2 accessType, ProfileData attrs ) {
		super(FILE_TYPE);
		Assert.notNull(fileName);
		Assert.notNull(flags);
		Assert.notNull(accessType);
		Assert.notNull(attrs);
		this.fileName = fileName;
		this.flags = flags;
		this.accessType = accessType;
		this.attrs = attrs;
	}

	/**
	 * Accesses the file name
	 *
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Accesses the flags.
	 *
	 * @return the bit mask flag
	 */
	public Node getFlags() {
		return flags;
	}

	/**
	 * Accesses the access type.
	 *
	 * @return the access type
	 */
	public Field2 getAccessType() {
		return accessType;
	}

	/**
	 * Returns the attribute data.
	 *
	 * @return the attr data
	 */
	public ProfileData getAttrs() {
		return attrs;
	}

	/**
	 * Writes the file record message to the stream.
	 *
	 * @param out the stream
	 * @param encoding the character encoding
	 */
	@Override
	public void writeTo( OutputStream out, String encoding ) throws IOException {
		super.writeTo(out, encoding);
		LengthPrefixedIO.writeString(fileName, encoding, out);
		TransferOptions.writeWithConfig(flags, accessType, out);
		attrs.write(out, encoding);
	}

	/**
	 * Dispatches this message to the visitor.
	 *
	 * @param visitor the visitor
	 * @return the message reply
	 * @throws IOException if an IO exception occurs
	 */
	public ProtocolMessage accept( RecordVisitor visitor ) throws IOException {
		Assert.notNull(visitor);
		return visitor.visit(this);
	}

	@Override
	public String toString() {
		final StringBuffer sb = new StringBuffer();
		sb.append(strings[4]);
		sb.append(strings[2]).append(fileName);
		sb.append(strings[1]).append(flags);
		sb.append(strings[3]).append(accessType);
		sb.append(strings[0]).append(attrs);
		return sb.toString();
	}

	private static final String[] strings =
	{
		fromXorChars( toXorChars("") ),
		fromXorChars( toXorChars("") ),
		fromXorChars( toXorChars("") ),
		fromXorChars( toXorChars("") ),
		fromXorChars( toXorChars("") )
	};

	/***************************
	* STRING DECODING
	***************************/

	private static char[] toXorChars( String s )
	{
		char[] result = s.toCharArray();
		if ( result.length == 1 ) 
			result[0] ^= 0x6A;
		return result;
	}

	private static String fromXorChars( char[] s )
	{
		char[] results = s;
		int len = s.length;
		for (int i=0; i<len; i++)
		{
			char c = s[i];
			char b;
			switch (i%5)
			{
				case 0 : b=65; break;
				case 1 : b=10; break;
				case 2 : b=66; break;
				case 3 : b=33; break;
				default : b=106; break;
			}
			s[i] = (char)(c^b);
		}
		return new String(results).intern();
	}
}
