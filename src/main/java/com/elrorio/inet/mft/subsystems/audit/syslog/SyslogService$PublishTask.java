/*
 * Queued work item that sends one RemoteFileInfo to syslog at Info severity. It uses the service's
 * Syslog, the listing text from LogRecordFormat, and the facility and process name captured when
 * the item was queued. After a successful send it fires a LogUpdatedEvent in the service's
 * context. Any Throwable from either step is logged as a warning on the service's logger and
 * swallowed, so execute returns normally.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.common.LogUpdatedEvent;
import com.elrorio.inet.mft.LogRecordFormat;
import com.elrorio.util.task.AbstractTask;

import java.util.logging.Level;

final class SyslogService$PublishTask extends AbstractTask
{
	private final SyslogService service;

	private final Syslog$Facility facility;

	private final String processName;

	private final RemoteFileInfo record;

	private static final String failureMessage;

	static
	{
		final char[] chars = "".toCharArray();
		if(chars.length == 1) chars[0] ^= 0x58;
		for (int i = 0, n = chars.length; n > i; ++i)
		{
			chars[i] ^= new char[] { 41, 112, 27, 6, 88 }[i % 5];
		}
		failureMessage = new String(chars).intern();
	}

	public SyslogService$PublishTask(SyslogService service, Syslog$Facility facility,
		String processName, RemoteFileInfo record)
	{
		this.service = service;
		this.facility = facility;
		this.processName = processName;
		this.record = record;
	}

	protected void execute() throws Exception
	{
		try
		{
			// The SyslogService static accessors give this separate class package-level access to
			// the service's private and inherited fields.
			SyslogService.syslogOf(service).log(facility, Syslog$Severity.Info,
				new LogRecordFormat().formatListing(record),
				processName);
			// Reached only if the send returned without throwing, so a record that failed to send
			// fires no update event.
			new LogUpdatedEvent(SyslogService.contextOf(service), record).fire();
		}
		catch (Throwable ex)
		{
			SyslogService.loggerOf(service).log(Level.WARNING, failureMessage, ex);
		}
	}
}
