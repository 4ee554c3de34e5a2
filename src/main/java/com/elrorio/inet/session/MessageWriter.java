package com.elrorio.inet.session;

import com.elrorio.inet.UInt32;
import com.elrorio.inet.codec.FieldEncoder;
import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The <tt>MessageWriter</tt> class is constructed with an output stream and
 * contains method for writing messages onto the output stream  via
 * the {@link MessageWriter#write(ProtocolMessage, String)} method.
 *
 * <p>Note that each message is serialized in memory first, i.e.,
 * the entire message is encoded into a byte array, and then the bytes
 * are written directly to the output stream via
 * <tt>OutputStream.write()</tt>.
 *
 */
public final class MessageWriter
{
	/** Output target endpoint. */
	private final OutputStream output;
	/** Buffer cache.  Messages are written into buffer before writing it on stream. */
	private final ByteArrayOutputStream buffer;
	/** Helper whose value is passed to each message before it is written. */
	private final FieldEncoder encoder;
	/** Flag for output on or off. */
	private volatile boolean closed;

	/** Common error message. */
	private static final String ERROR_MESSAGE;
	
	static
	{
		ERROR_MESSAGE = decodeString(decodeChars(""));
	}
	{
    buffer = new ByteArrayOutputStream();
	  encoder = new FieldEncoder();
		closed = false;
	}

	/**
	 * Constructs a new message writer with the given output stream
	 * as the target.
	 *
	 * @param output output target.
	 */
	public MessageWriter(OutputStream output)
	{
		Assert.notNull(output);
		this.output = output;
	}

	/**
	 * This method closes the underlying output stream.
	 */
	public synchronized void close()
	{
		if(isClosed())
			return;
		closed = true;
		try
		{
			this.output.close();
		}
		catch (IOException ignored)
		{
			;
		}		
	}

	/**
	 * Returns {@code true} if this instance is closed.
	 *
	 * @return true if instance is closed; false if valid and open and ready for operations.
	 */
	public synchronized boolean isClosed()
	{
		return closed;
	}

	/**
	 * Writes a complete message packet onto the stream.
	 *
	 * @param message message to write.
	 * @param charset character set to use for encoding messages.
	 * @exception com.elrorio.inet.session.MessagingException when IOException occurs during writing.
	 */
	public synchronized void write(ProtocolMessage message, String charset)
			throws com.elrorio.inet.session.MessagingException
	{
		ensureOpen();
		//write the message itself!
		try
		{
			message.writeFields(encoder.next());
			//first pack in space for the 4 header bytes; overwrite later
			UInt32.writeInt(0, buffer);
			message.writeTo(buffer, charset);
			//and now write the 4 header bytes, in big-endian order
			byte[] bytes = buffer.toByteArray();
			int length = bytes.length - 4;
			bytes[0] = (byte) ((length >> 24) & 0xff);
			bytes[1] = (byte) ((length >> 16) & 0xff);
			bytes[2] = (byte) ((length >> 8) & 0xff);
			bytes[3] = (byte) (length & 0xff);
			this.output.write(bytes);
			this.output.flush();
		}
		catch (IOException e)
		{
			throw new com.elrorio.inet.session.MessagingException(e.getMessage(), e);
		}
		finally
		{
			//either way, purge out the buffer for the next message
			buffer.reset();
		}		
	}
	
	/**
	 * Ensures that this instance is open (that is, not closed).
	 *
	 * @throws IllegalStateException if instance is closed.
	 */
	private void ensureOpen()
	{
		if(isClosed())
			throw new IllegalStateException(ERROR_MESSAGE);
	}
  private static char[] decodeChars(String string)
  {
    char[] chars = string.toCharArray();
    if(chars.length == 1)
      chars[0] = ((char) (chars[0] ^ 0x2d));
    return chars;  }

  private static String decodeString(char[] chars)
  {
    char[] last = chars;
    for(int i = 0; i< last.length; i++)
    {
      int keyNum;
      switch(i % 5)
      {
        case 0: // '\0'
          keyNum = 22;
          break;
        case 1: // '\001'
          keyNum = 102;
          break;
        case 2: // '\002'
          keyNum = 81;
          break;
        case 3: // '\003'
          keyNum = 121;
          break;
        default:
          keyNum = 45;
          break;
      }
      last[i] = (char)(chars[i] ^ keyNum);
    }

    return (new String(last)).intern();
  }

}
