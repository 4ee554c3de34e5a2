/*
 * Holds one syslog message with its priority, creation time, optional process name and id, and a
 * local host name that Syslog sets later. write formats the record with SyslogFormat and sends it
 * through the given Syslog. Text whose encoded form exceeds Syslog.MAX_PACKET_LENGTH is halved
 * recursively, with the header prefix repeated on every piece and ELLIPSIS marking each split.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.Assert;

import java.util.Date;

class SyslogRecord
{
	private static final Syslog$Facility DEFAULT_FACILITY = Syslog$Facility.User;

	private static final String ELLIPSIS;

	static
	{
		final char[] chars = "".toCharArray();
		if(chars.length == 1) chars[0] ^= 0x26;
		for (int i = 0, n = chars.length; n > i; ++i)
		{
			chars[i] ^= new char[] { 31, 113, 73, 76, 38 }[i % 5];
		}
		ELLIPSIS = new String(chars).intern();
	}

	private final int priority;

	private final Date date;

	private final String message;

	private final String processName;

	private final Integer processId;

	/**
	 * Not final, because Syslog.log sets it after construction and before write.
	 */
	private String localHostName;

	public SyslogRecord(Syslog$Severity severity, String message)
	{
		this(DEFAULT_FACILITY, severity, message, null, null);
	}

	public SyslogRecord(Syslog$Facility facility, Syslog$Severity severity,
		String message)
	{
		this(facility, severity, message, null, null);
	}

	public SyslogRecord(Syslog$Facility facility, Syslog$Severity severity,
		String message, String processName)
	{
		this(facility, severity, message, processName, null);
	}

	public SyslogRecord(Syslog$Facility facility, Syslog$Severity severity,
		String message, String processName, Integer processId)
	{
		// Syslog priority is facility times 8 plus severity; for example, facility code 1 and
		// severity code 6 give 14. The date is taken at construction, not when the record is sent.
		this.priority = facility.code() * 8 + severity.code();
		this.date = new Date();

		// Stored only after the non-null check, because format and write call methods on the
		// message.
		Assert.notNull(message);
		this.message = message;

		this.processName = processName;
		this.processId = processId;
	}

	public int getPriority()
	{
		return priority;
	}

	public Date getDate()
	{
		return date;
	}

	public String getMessage()
	{
		return message;
	}

	public String getProcessName()
	{
		return processName;
	}

	public Integer getProcessId()
	{
		return processId;
	}

	public String getLocalHostName()
	{
		return localHostName;
	}

	public void setLocalHostName(String localHostName)
	{
		Assert.isValidString(localHostName);
		this.localHostName = localHostName;
	}

	public void write(String charset, Syslog syslog) throws Exception
	{
		String s = new SyslogFormat().format(this);
		// The prefix is the part of the formatted text before the first occurrence of the message:
		// the priority, the timestamp, the host name and the tag.
		splitAndWrite(s.substring(0, s.indexOf(message)), s, charset,
			syslog);
	}

	// Sends the record; if it is too long for one packet, it is halved
	// and each half is sent with the header prefix and an ellipsis.
	private void splitAndWrite(String prefix, String str,
		String charset, Syslog syslog) throws Exception
	{
		// The size check uses encoded bytes, not chars, because a multi-byte charset can make the
		// bytes outnumber the characters.
		byte[] data = str.getBytes(charset);
		if (data.length <= Syslog.MAX_PACKET_LENGTH)
		{
			syslog.send(data);
			if(!Syslog.debugFlag) return;
		}

		// The split point is a char index midway through the text after the prefix. For example, a
		// 30-char prefix in a 2030-char string gives 30 + 1000 = 1030; the first piece gets
		// ELLIPSIS appended, the second gets prefix plus ELLIPSIS in front, and each piece
		// recurses until it fits.
		int prefixLength = prefix.length();
		int index = prefixLength + (str.length() - prefixLength) / 2;

		splitAndWrite(prefix, str.substring(0, index) + ELLIPSIS,
			charset, syslog);
		splitAndWrite(prefix, prefix + ELLIPSIS + str.substring(index),
			charset, syslog);
	}
}
