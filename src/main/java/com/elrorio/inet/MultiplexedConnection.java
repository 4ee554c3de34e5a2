package com.elrorio.inet;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Assert;
import com.elrorio.util.BooleanLock;
import com.elrorio.util.Destroyable;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A connection carried over a single channel of a transport. If <code>ownsTransport</code> is
 * true, destroying this connection also closes the transport connection.
 */
public class MultiplexedConnection implements
	 Connection, Destroyable, HexDataCommandHandler, PacketListener3, PacketListener, 
	 PacketListener2, ProgressEventHandler4, RequestEventHandler2, DataCallback {
	
	public static final String LABEL = 
		fromXorChars(toXorChars(""));
	
	protected static final String CLEANUP_FLAG = 
		fromXorChars(toXorChars(""));
	
	protected static final String CLOSE_FLAG = 
		fromXorChars(toXorChars(""));
	
	protected static final Object SENTINEL = 
		new Object();

	protected static final long DEFAULT_CLOSE_TIMEOUT = 
		30000L;

	protected final ClientSessionContext transport;
	protected final long channelId;
	protected final long peerId;
	protected final ReceiveWindow sendWindow;
	protected final FlowWindow receiveWindow;
	protected final long readBufferSize;
	protected final long writeBufferSize;
	protected final ChunkedInputStream inputBuffer;
	protected final ChannelOutputStream outputStream;
	protected final Map inputStreams;
	protected final Map outputStreams;
	protected final boolean ownsTransport;
	protected final Map attributes;
	protected final BooleanLock closedLock;

	/**
	 * Creates a connection instance for a single channel.
	 *
	 * @param transport the backing transport instance.
	 * @param channelId the local channel id.
	 * @param peerId the peer channel id.
	 * @param maxSize the maximum size passed to the send window.
	 * @param initialWindow the initial flow window size.
	 * @param readBufferSize the read buffer size, must be positive.
	 * @param writeBufferSize the write buffer size, must be positive.
	 * @param ownsTransport <code>true</code> if destroying this connection should close the
	 * transport connection.
	 */
	public MultiplexedConnection( ClientSessionContext transport, long channelId, long peerId, long maxSize, long initialWindow, long readBufferSize, long writeBufferSize, boolean ownsTransport ) {
		Assert.notNull(transport);
		this.transport = transport;
		this.channelId = channelId;
		this.peerId = peerId;
		this.sendWindow = new ReceiveWindow(transport, this.peerId, maxSize);
		this.receiveWindow = new FlowWindow(initialWindow);
		Assert.greater(readBufferSize, 0L, strings[1]);
		this.readBufferSize = readBufferSize;
		Assert.greater(writeBufferSize, 0L, strings[1]);
		this.writeBufferSize = writeBufferSize;
		this.inputBuffer = new ChunkedInputStream();
		this.outputStream = new ChannelOutputStream(null, this.receiveWindow, this.writeBufferSize, this);
		this.inputStreams = new HashMap();
		this.outputStreams = new HashMap();
		this.ownsTransport = ownsTransport;
		this.attributes = new HashMap();
		this.closedLock = new BooleanLock(false);
		this.transport.bind(HexDataCommand.class, this);
		this.transport.bind(RangeDataEvent.class, this);
		this.transport.bind(ByteRangeEvent.class, this);
		this.transport.bind(PositionEvent.class, this);
		this.transport.bind(LengthEvent.class, this);
		this.transport.bind(SessionEvent2.class, this);
	}

	/**
	 * Accessor for the local channel id.
	 *
	 * @return the local channel id.
	 */
	public long getChannelId() {
		return channelId;
	}

	/**
	 * Accessor for the remote channel id.
	 *
	 * @return the peer channel id.
	 */
	public long getPeerId() {
		return peerId;
	}

	/**
	 * Accessor for the send channel window.
	 *
	 * @return the current value of the send window.
	 */
	public long getSendWindow() {
		return sendWindow.getWindow();
	}

	/**
	 * Accessor for the receive window.
	 *
	 * @return the current value of the flow window.
	 */
	public long getReceiveWindow() {
		return receiveWindow.getCount();
	}

	/**
	 * Accessor for the read buffer size.
	 *
	 * @return the read buffer size.
	 */
	public long getReadBufferSize() {
		return readBufferSize;
	}

	/**
	 * Accessor for the write buffer size.
	 *
	 * @return the write buffer size.
	 */
	public long getWriteBufferSize() {
		return writeBufferSize;
	}

	/**
	 * Indicates if this connection owns the transport instance.
	 *
	 * @return <code>true</code> if destroying this object closes the transport connection,
	 * <code>false</code> otherwise.
	 */
	public boolean isOwnsTransport() {
		return ownsTransport;
	}

	/**
	 * Acquires state associated with the given key.
	 *
	 * @param key the state key.
	 * @return the associated value or <code>null</code>.
	 */
	public Object getAttribute( Object key ) {
		return attributes.get(key);
	}

	/**
	 * Associates the given state value to the specified key.
	 *
	 * @param key a non-<code>null</code> state key.
	 * @param attribute the state value to associate.
	 */
	public void setAttribute( Object key, Object attribute ) {
		Assert.notNull(key);
		attributes.put(key, attribute);
	}

	/**
	 * Drops state data identified by key.
	 *
	 * @param key the state key to remove.
	 */
	public void removeAttribute( Object key ) {
		attributes.remove(key);
	}

	/** Gets the remote address to which the transport is connected. */
	public String getRemoteAddress() {
		return transport.getConnection().getRemoteAddress();
	}

	/** Gets the connected remote port. */
	public int getRemotePort() {
		return transport.getConnection().getRemotePort();
	}

	/** Returns the local address of the transport connection. */
	public String getLocalAddress() {
		return transport.getConnection().getLocalAddress();
	}

	/** Returns the local port of the transport connection. */
	public int getLocalPort() {
		return transport.getConnection().getLocalPort();
	}

	/** Returns the timeout parameter of the transport connection. */
	public long getTimeout() throws IOException {
		return transport.getConnection().getTimeout();
	}

	/** Sets the timeout of the underlying connection. */
	public void setTimeout( long millis ) throws IOException {
		transport.getConnection().setTimeout(millis);
	}

	/** Returns the stream of data received on this channel. */
	public InputStream getInputStream() {
		return inputBuffer;
	}

	/** Accesses a stream of outgoing data for this connection. */
	public OutputStream getOutputStream() {
		return outputStream;
	}

	/** Constructs a stream for the given id or acquires it, if one exists. */
	private ChunkedInputStream inputBufferFor( long channel ) {
		final Long key = new Long(channel);
		synchronized (inputStreams) {
			ChunkedInputStream is = (ChunkedInputStream)inputStreams.get(key);
			if (is == null) {
				is = new ChunkedInputStream();
				inputStreams.put(key, is);
			}

			return is;
		}
	}

	/**
	 * Accesses a specific stream of outgoing data for this connection, creating it on first access.
	 *
	 * @param channel the stream id for which to retrieve the output stream.
	 * @return the corresponding stream.
	 */
	public OutputStream outputStreamFor( long channel ) {
		final Long key = new Long(channel);
		synchronized (outputStreams) {
			ChannelOutputStream os = (ChannelOutputStream)outputStreams.get(key);
			if (os == null) {
				os = new ChannelOutputStream(key, receiveWindow, writeBufferSize, this);
				outputStreams.put(key, os);
			}

			return os;
		}
	}

	/** Pushes the received data onto the input buffer. */
	public void onHexDataCommand( HexDataCommand reply ) {
		if (channelId != reply.getSequence() || isClosed())
			return;

		synchronized (sendWindow) {
			final byte[] data = trimToWindow(reply.getData());
			if (data.length == 0)
				return;

			// consume the window and deliver
			sendWindow.consume(data.length);
			inputBuffer.feed(data);
		}

		// handled
		reply.setHandled();
	}

	/** Pushes the received data onto the input stream of its stream id. */
	public void onPacket( RangeDataEvent reply ) {
		if (channelId != reply.getStart() || isClosed())
			return;

		synchronized (sendWindow) {
			final byte[] data = trimToWindow(reply.getData());
			if (data.length == 0)
				return;
			// consume the window and deliver
			sendWindow.consume(data.length);
			inputBufferFor(reply.getEnd()).feed(data);
		}

		// handled
		reply.setHandled();
	}

	/** Increases the flow window by the given amount and wakes waiting writers. */
	public void onWindowAdjust( ByteRangeEvent reply ) {
		if (channelId != reply.getOffset() || isClosed())
			return;

		synchronized (receiveWindow) {
			receiveWindow.increase((int)reply.getLength());
			receiveWindow.notifyAll();
		}

		// handled
		reply.setHandled();
	}

	/** Invoked when the remote side ends its data on this channel. */
	public void onPacket( PositionEvent reply ) {
		if (channelId != reply.getPosition2() || isClosed())
			return;

		// no more data will arrive
		inputBuffer.close();

		// handled
		reply.setHandled();
	}

	/** Invoked when the remote side closes this channel. */
	public void onProgressEvent( LengthEvent reply ) {
		if (channelId != reply.getSize())
			return;

		// need to send close if we haven't already
		sendCloseMessages();

		// finish up
		destroy();
		// handled
		reply.setHandled();
	}

	/** Invoked when the transport closes. */
	public void handle( SessionEvent2 event ) {
		if (transport != event.getContext())
			return;

		destroy();
	}

	/**
	 * Transmits the given binary data to the transport using the appropriate request type.
	 *
	 * @param id an optional stream id; <code>null</code> for the main stream.
	 * @param data the data to transmit.
	 */
	public void onData( Long id, byte[] data ) {
		// transmit using appropriate request
		if (isClosed())
			return;

		if (id == null)
			new HexDataCommand(transport, peerId, data).send();
		else {
			if (!outputStreams.containsKey(id))
				throw new IllegalArgumentException(strings[0]);

			new RangeDataEvent(transport, peerId, id, data).send();
		}
	}

	/**
	 * Releases the streams, notifies the remote side and waits for the channel to close. If it is
	 * not closed within the timeout, the connection is destroyed.
	 */
	public void close() {
		// clean up created structures
		releaseResources();

		sendCloseMessages();
		// make sure we shutdown
		if (!closedLock.waitUntilTrue(DEFAULT_CLOSE_TIMEOUT)) {
			destroy();
		}
	}

	/**
	 * Returns the closed state.
	 *
	 * @return <code>true</code> if closed, <code>false</code> otherwise.
	 */
	public boolean isClosed() {
		return closedLock.isTrue();
	}

	/**
	 * Releases all resources, detaches the handlers registered with the transport and closes the
	 * transport connection if it is owned.
	 */
	public void destroy() {
		// drop all buffered data before close
		releaseResources();
		// unhook
		transport.unbind(HexDataCommand.class, this);
		transport.unbind(RangeDataEvent.class, this);
		transport.unbind(ByteRangeEvent.class, this);
		transport.unbind(PositionEvent.class, this);
		transport.unbind(LengthEvent.class, this);
		transport.unbind(SessionEvent2.class, this);
		// close the backing
		if (ownsTransport)
			transport.getConnection().close();
		closedLock.setValue(true);
	}

	/** Trims incoming data against the current send window. */
	protected byte[] trimToWindow( byte[] data ) {
		if (sendWindow.getWindow() >= data.length)
			return data;

		final byte[] newData = new byte[sendWindow.getWindow()];
		System.arraycopy(data, 0, newData, 0, newData.length);
		return newData;
	}

	/** Closes all streams, only once. */
	protected void releaseResources() {
		if (getAttribute(CLEANUP_FLAG) != null)
			return;

		inputBuffer.close();
		outputStream.close();
		closeInputStreams();
		closeOutputStreams();
		setAttribute(CLEANUP_FLAG, SENTINEL);
	}

	/** Sends eof and close messages to the remote end, only once. */
	protected void sendCloseMessages() {
		if (getAttribute(CLOSE_FLAG) != null)
			return;

		new PositionEvent(transport, peerId).send();
		new LengthEvent(transport, peerId).send();
		setAttribute(CLOSE_FLAG, SENTINEL);
	}

	/** Closes all per-stream input streams. */
	protected void closeInputStreams() {
		for (Iterator i = inputStreams.values().iterator(); i.hasNext();) {
			IOTools.close((InputStream)i.next());
		}
	}

	/** Closes all per-stream output streams. */
	protected void closeOutputStreams() {
		for (Iterator i = outputStreams.values().iterator(); i.hasNext();) {
			IOTools.close((OutputStream)i.next());
		}
	}

	private static final String[] strings =
	{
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
			result[0] ^= 0x54;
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
				case 0 : b=22; break;
				case 1 : b=51; break;
				case 2 : b=41; break;
				case 3 : b=53; break;
				default : b=84; break;
			}
			s[i] = (char)(c^b);
		}
		return new String(results).intern();
	}
}
