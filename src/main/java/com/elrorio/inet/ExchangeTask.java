/*
 * Base for tasks that exchange messages over an encrypted connection. A caller first sets the
 * request, label and connection, and validateState refuses to run until all three are present.
 * onStart registers three reply classes by code and clears the previous result. Subclasses read
 * replies with readResponse, which skips nulls and gathers localized text into the status message,
 * and then pass each reply to checkResponse, which accepts only an OkResponse. onError records a
 * failure, and onDone reports success only when none was recorded.
 */
package com.elrorio.inet;

import com.elrorio.inet.config.Connection2;
import com.elrorio.util.Assert;
import com.elrorio.util.task.AbstractTask;

import java.io.IOException;

public abstract class ExchangeTask
		extends AbstractTask
		implements TransferTask {

	protected Connection2 connection;
	protected String target;
	protected EncryptedConnection channel;

	protected boolean succeeded;
	protected String errorText;
	protected Throwable failure;

	/**
	 * Index 0 is the message used when the task is not configured; index 1 is the prefix of the
	 * unexpected-reply error.
	 */
	private static final String[] strings = {
			decode(toXorChars("")),
			decode(toXorChars(""))};


	protected ExchangeTask() {
		super();
	}


	/**
	 * Copies only the three configuration fields; succeeded, errorText and failure start at their
	 * defaults, so the copy begins with no result.
	 */
	protected ExchangeTask(final ExchangeTask copy) {
		super();
		this.connection = copy.connection;
		this.target = copy.target;
		this.channel = copy.channel;

	}

	public Connection2 getRequest() {
		return this.connection;
	}

	public void setRequest(final Connection2 request) {
		this.connection = request;
	}

	public String getLabel() {
		return this.target;
	}

	public void setLabel(String label) {
		Assert.isValidString(label);
		this.target = label;
	}

	public EncryptedConnection getListener2() {
		return this.channel;
	}

	public void setListener2(final EncryptedConnection listener) {
		Assert.notNull(listener);
		this.channel = listener;
	}

	public boolean isSuccessful() {
		return this.succeeded;
	}

	public boolean isConfigured() {
		return (this.connection != null && this.target != null
				&& this.channel != null);
	}

	public String getStatusMessage() {
		return this.errorText;
	}

	public Throwable getError() {
		return this.failure;
	}

	/**
	 * Returns a clone of this task.
	 *
	 * @return cloned task
	 */
	public abstract Object clone();

	protected void validateState() {
		Assert.isValidState(this.isConfigured(), strings[0]);
	}

	protected void onStart() {
		super.onStart();

		// Reset on each start so a task that runs again does not keep the previous outcome;
		// errorText starts empty so that readResponse can append to it.
		this.succeeded = false;
		this.errorText = "";
		// Codes 51 to 53 are mapped to the classes that readResponse and checkResponse test
		// replies against.
		this.channel.registerMessage(51,
				AuthenticationListMessage.class);
		this.channel.registerMessage(52, OkResponse.class);
		this.channel.registerMessage(53,
				LocalizedMessage.class);
		this.failure = null;
	}

	protected void onDone() {
		super.onDone();
		// Success means onError was not called between onStart, which cleared failure, and this
		// point.
		this.succeeded = (this.failure == null);
	}

	protected void onError(final Throwable error) {
		this.failure = error;
	}

	// Skips empty reads and collects informational messages into the status text
	protected AbstractMessage readResponse()
			throws IOException {
		AbstractMessage in;

		// Loops until a reply that is neither null nor a LocalizedMessage arrives. Each localized
		// text is appended with no separator, so two messages run together in the status text.
		do {
			in = this.channel.receive();
			if (in instanceof LocalizedMessage) {
				this.errorText += ((LocalizedMessage) in).getMessage();
			}
		} while ((in == null) || (in instanceof LocalizedMessage));

		return in;
	}

	protected void checkResponse(final AbstractMessage in)
			throws ChainedIOException {
		// An AuthenticationListMessage becomes an ErrorException built from that message. Any
		// other reply that is not OK, including null, becomes a ChainedIOException whose text ends
		// with the reply's string form.
		if (!(in instanceof OkResponse)) {
			if (in instanceof AuthenticationListMessage) {
				throw new ErrorException((AuthenticationListMessage) in);
			} else {
				throw new ChainedIOException(strings[1] + in);
			}
		}
	}

	// XOR-decodes an obfuscated string constant
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x37;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 48;
					break;
				case 1:
					key = 101;
					break;
				case 2:
					key = 114;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 55;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
