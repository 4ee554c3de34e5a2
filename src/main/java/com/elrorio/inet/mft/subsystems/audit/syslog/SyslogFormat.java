/*
 * Builds the text of one syslog line from a SyslogRecord by appending to a single StringBuffer in
 * a fixed order: "<priority>", then the timestamp and the local host name (if set), each followed
 * by a space, then an optional "name[pid]: " tag, then the message. A process name containing
 * anything other than letters or digits makes formatting fail with IllegalArgumentException.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import java.text.DateFormat;
import java.util.Date;

class SyslogFormat
{
	private final DateFormat dateFormat = new SyslogDateFormat();

	private static final String errorSuffix;

	static
	{
		final char[] chars = "".toCharArray();
		if(chars.length == 1) chars[0] ^= 0x1e;
		for (int i = 0, n = chars.length; n > i; ++i)
		{
			chars[i] ^= new char[] { 72, 93, 110, 37, 30 }[i % 5];
		}
		errorSuffix = new String(chars).intern();
	}

	public String format(SyslogRecord record)
	{
		String message = record.getMessage();
		// Message length is only the starting capacity; the buffer grows as the header parts are
		// appended.
		StringBuffer toAppendTo = new StringBuffer(message.length());

		formatPriority(record.getPriority(), toAppendTo);
		formatHeader(record.getDate(), record.getLocalHostName(),
			toAppendTo);
		formatMessage(record.getProcessName(), record.getProcessId(),
			message, toAppendTo);

		return toAppendTo.toString();
	}

	protected StringBuffer formatPriority(int priority,
		StringBuffer toAppendTo)
	{
		// For example, priority 14 appends "<14>".
		return toAppendTo.append('<').append(priority).append('>');
	}

	protected StringBuffer formatHeader(Date date, String localHostName,
		StringBuffer toAppendTo)
	{
		// A null host name drops both the name and its trailing space.
		toAppendTo.append(dateFormat.format(date)).append(' ');
		if (localHostName != null)
		{
			toAppendTo.append(localHostName).append(' ');
		}
		return toAppendTo;
	}

	/**
	 * The tag is written only for a non-empty process name, so a processId without a name is
	 * ignored. For example, name "mft", id 42 and message "x" give "mft[42]: x".
	 */
	protected StringBuffer formatMessage(String processName,
		Integer processId, String message, StringBuffer toAppendTo)
	{
		if (processName != null && processName.length() > 0)
		{
			ensureAlphaNumeric(processName);
			toAppendTo.append(processName);

			if (processId != null)
			{
				toAppendTo.append('[').append(processId).append(']');
			}

			toAppendTo.append(':').append(' ');
		}
		return toAppendTo.append(message);
	}

	/**
	 * Throws on the first character that is not a letter or digit; for example, "my-app" fails at
	 * '-'.
	 */
	private void ensureAlphaNumeric(String value)
	{
		final boolean b = Syslog.debugFlag;

		char[] chars = new char[value.length()];
		value.getChars(0, value.length(), chars, 0);
		for (char ch : chars)
		{
			if (!Character.isLetterOrDigit(ch)) throw 
				new IllegalArgumentException("" + value + errorSuffix);
			if(b) break;
		}
	}
}
