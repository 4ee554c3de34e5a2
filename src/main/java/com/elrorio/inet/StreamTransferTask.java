package com.elrorio.inet;

import com.elrorio.inet.ftp.TransferMode;
import com.elrorio.inet.ftp.TransferEvent;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.util.connection.SSLSocketConnection;
import com.elrorio.util.Assert;
import com.elrorio.util.IOTools;
import com.elrorio.util.task.AbstractTask;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p/>
 * Executes a data stream IO operation against a specified stream and connection.
 */
public class StreamTransferTask extends AbstractTask implements RequestEventHandler2
{
	private static final String timeoutKey = decodeToString(decodeToChars(""));

	private final ClientSessionContext session;
	private final Connection connection;
	private final TransferMode transfer;
	private InputStream input;
	private OutputStream output;
	private TransferEvent listener;
	private final Logger logger;

	private static final String[] strings = new String[] {
		decodeToString(decodeToChars("")),
		decodeToString(decodeToChars(""))
	};

	public StreamTransferTask(ClientSessionContext session, Connection c, TransferMode t)
	{
		Assert.notNull(session);
		this.session = session;
		Assert.notNull(c);
		this.connection = c;
		Assert.notNull(t);
		this.transfer = t;
		this.session.bind(SessionEvent2.class, this);
		logger = Logger.getLogger(strings[0]);
	}

	public void startWriting(OutputStream o, TransferEvent listener)
	{
		this.input = null;
		Assert.notNull(o);
		this.output = o;
		Assert.notNull(listener);
		this.listener = listener;
		applyTimeoutOverride();
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public void startReading(InputStream i, TransferEvent listener)
	{
		Assert.notNull(i);
		this.input = i;
		this.output = null;
		Assert.notNull(listener);
		this.listener = listener;
		applyTimeoutOverride();
		Thread thread = new Thread(this);
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isSecure()
	{
		return connection instanceof SSLSocketConnection;
	}

	public boolean isPersistent()
	{
		return transfer.isStreamable();
	}

	public boolean isConnectionClosed()
	{
		return connection.isClosed();
	}

	@Override
	public boolean isCanceled()
	{
		return canceled.isTrue();
	}

	/**
	 * <p/>
	 * Cancels the thread, severs the data connection, closes the local
	 * <code>InputStream</code> or <code>OutputStream</code> and unsubscribes
	 * from the session
	 */
	public void cancel()
	{
		super.cancel();
		connection.close();
		IOTools.close(input);
		IOTools.close(output);
		session.unbind(SessionEvent2.class, this);
	}

	/**
	 * <p/>
	 * Cancels the transfer when the event concerns this task's session
	 *
	 * @param event the <code>SessionEvent2</code> to handle
	 */
	public void handle(SessionEvent2 event)
	{
		if (session != event.getContext()) {
			return;
		}
		cancel();
	}

	/**
	 * <p/>
	 * Performs the data transfer
	 *
	 * @throws Exception if an error occurs
	 */
	protected void execute() throws Exception
	{
		if (input != null) {
			transfer.transferCompressed(input, connection.getOutputStream(), listener);
		} else if (output != null) {
			transfer.transferDecompressed(connection.getInputStream(), output, listener);
		}
	}

	/**
	 * <p/>
	 * Reports the failed transfer and its cause to the listener
	 *
	 * @param error the cause to pass to the listener
	 */
	protected void onError(Throwable error)
	{
		listener.transferCompleted(transfer, 0L, error);
	}

	/**
	 * <p/>
	 * Restores the session timeout and cleans up any local resources
	 */
	protected void onDone()
	{
		super.onDone();
		restoreTimeout();
		// the connection is only closed here when the transfer handler requires it,
		// otherwise closing is handled by an event or a command
		if (transfer.isStreamable()) {
			connection.close();
			session.unbind(SessionEvent2.class, this);
		}
		IOTools.close(input);
		IOTools.close(output);
	}

	// Saves the session timeout and disables it for the duration of the transfer
	private void applyTimeoutOverride()
	{
		try {
			long oldTimeout = session.getConnection().getTimeout();
			if (oldTimeout == 0) {
				return;
			}
			session.setAttribute(timeoutKey, new Long(oldTimeout));
			session.getConnection().setTimeout(0);
		}
		catch (Throwable e) {
			if (!session.isOpen()) {
				logger.log(Level.WARNING, strings[1], e);
			}
		}
	}

	private void restoreTimeout()
	{
		try {
			Long oldTimeout = (Long) session.getAttribute(timeoutKey);
			session.removeAttribute(timeoutKey);
			if (oldTimeout != null && oldTimeout > 0) {
				session.getConnection().setTimeout(oldTimeout);
			}
		}
		catch (Throwable e) {
			if (!session.isOpen()) {
				logger.log(Level.WARNING, strings[1], e);
			}
		}
	}

	private static char[] decodeToChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x2f;
		}
		return chars;
	}

	// XOR-decodes an embedded string constant
	private static String decodeToString(char[] chars)
	{
		char[] c = chars;
		int length = chars.length;
		for (int i = 0; length > i; i++) {
			c[i] ^=
				i % 5 == 0 ? 0x27 :
				i % 5 == 1 ? 0x65 :
				i % 5 == 2 ? 0x24 :
				i % 5 == 3 ? 0x26 : 0x2f
				;
		}
		return new String(c).intern();
	}
}
