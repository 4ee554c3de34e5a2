package com.elrorio.inet.session;

import com.elrorio.inet.DataMessage;
import com.elrorio.inet.IntIO;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.VersionMessage;
import com.elrorio.util.Assert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The <tt>MessageReader</tt> class reads messages from a
 * given {@link InputStream} instance.  Each received message is parsed
 * by the message class registered for its packet type.
 *
 */
public final class MessageReader
{
	/** Input source. */
	private final InputStream input;
	/** Message classes keyed by packet type. */
	private final Map/*<IntIO, Class >*/handlers;
	/** Flag for input on or off. */
	private volatile boolean closed;

	/** Common error message. */
	private static final String ERROR_MESSAGE;

	static
	{
		ERROR_MESSAGE = decodeString(decodeChars(""));
	}

	/**
	 * Constructs a new message reader instance with the given underlying input stream (source).
	 * Registers the message classes for packet types 1 and 2; use
	 * the two-arg constructor if you need to specify your own messages.
	 *
	 * @param input input source.
	 */
	public MessageReader(InputStream input)
	{
		this.handlers = Collections.synchronizedMap(new HashMap());
		this.closed   = false;

		Assert.notNull(input);
		this.input    = input;
		register(1, VersionMessage.class);
		register(2, DataMessage.class);
	}

	/**
	 * Constructs a new <tt>MessageReader</tt> instance with the given input
	 * source (input stream) and additional message mappings.
	 *
	 * <p>The map specifies which packet ID(s)
	 * (keys) are mapped to which specific message classes (values).
	 *
	 * @param input input source.
	 * @param chain message type mappings.
	 */
	public MessageReader(InputStream input, Map chain)
	{
		this(input);
		Assert.notNull(chain);
		handlers.putAll(chain);
	}

	/**
	 * Registers a new packet type; binds the packet ID to a message class for that packet.
	 *
	 * @param packetId packet type ID.
	 * @param msgClass message class for the packet.
	 */
	public void register(int packetId, Class msgClass)
	{
		Assert.notNull(msgClass);
		ensureOpen();
		handlers.put(new IntIO(packetId), msgClass);
	}

	/**
	 * Unregisters the given packet type.
	 *
	 * @param packetId packet type ID.
	 */
	public void unregister(int packetId)
	{
		ensureOpen();
		handlers.remove(new IntIO(packetId));
	}

	/**
	 * True if the packet type is already registered.
	 * @param packetId packet type ID.
	 * @return true if the packet type has been registered.
	 */
	public boolean isRegistered(int packetId)
	{
		ensureOpen();
		return handlers.containsKey(new IntIO(packetId));
	}

	/**
	 * Closes this message reader instance and the underlying stream.
	 */
	public void close()
	{
		if (isClosed())
			return;

		closed = true;

		try
		{
			this.input.close();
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
	public boolean isClosed()
	{
		return closed;
	}

	/**
	 * Reads and parses a complete packet.  The header is read
	 * to determine the packet type, which selects the registered
	 * message class.
	 *
	 * @param charset specifies character set for fields requiring string conversion.
	 * @return protocol message parsed from the stream.
	 * @throws com.elrorio.inet.session.MessagingException message cannot be completely read.
	 */
	public synchronized ProtocolMessage read(String charset)
			throws com.elrorio.inet.session.MessagingException
	{
		ensureOpen();
		try
		{
			//get the data as a byte array
			byte[] bytes = LengthPrefixedIO.readBytes(this.input);
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			//get the packet type ID
			IntIO packetIdIO = IntIO.readFrom(bais);
			//look up the packet type ID in our handler
			Class parser = (Class) handlers.get(packetIdIO);
			//and parse the message
			return ProtocolMessage.readFrom(bais, parser, charset);
		}
		catch (Exception e)
		{
			Exception exception = (e instanceof com.elrorio.inet.session.MessagingException) ?
					((com.elrorio.inet.session.MessagingException) e).getException() : e;
			throw new com.elrorio.inet.session.MessagingException(e.getMessage(), exception);
		}
	}

	/**
	 * Ensures that this instance is open (that is, not closed).
	 *
	 * @throws IllegalStateException if instance is closed.
	 */
	private void ensureOpen()
	{
		if (isClosed())
			throw new IllegalStateException(ERROR_MESSAGE);
	}
  private static char[] decodeChars(String string)
  {
    char[] chars = string.toCharArray();
    if(chars.length == 1)
      chars[0] = ((char) (chars[0] ^ 0x41));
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
          keyNum = 67;
          break;
        case 1: // '\001'
          keyNum = 91;
          break;
        case 2: // '\002'
          keyNum = 40;
          break;
        case 3: // '\003'
          keyNum = 124;
          break;
        default:
          keyNum = 65;
          break;
      }
      last[i] = (char)(chars[i] ^ keyNum);
    }

    return (new String(last)).intern();
  }

}
