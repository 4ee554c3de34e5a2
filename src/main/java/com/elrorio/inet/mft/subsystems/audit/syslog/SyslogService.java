/*
 * Audit logger that forwards one domain's records to a syslog server. The constructor reads its
 * settings from an Importer, opens the Syslog, starts the TaskExecutor and binds the event
 * handlers. publish queues a PublishTask per record, so the send happens when the executor runs
 * the task rather than inside publish, while FailureEvents are sent directly at Debug severity. A
 * DomainDestroyedEvent for this service's own context destroys the service, and export hands the
 * same settings back through an Exporter.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.FailureEvent;
import com.elrorio.inet.mft.RemoteFileInfo;
import com.elrorio.inet.mft.TaskEventHandler;
import com.elrorio.inet.mft.audit.logging.AbstractAuditLogger;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.common.DomainDestroyedEvent;
import com.elrorio.inet.mft.common.DomainDestroyedHandler;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.task.TaskExecutor;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SyslogService extends AbstractAuditLogger implements
		DomainDestroyedHandler, TaskEventHandler
{
	/**
	 * Comes from the importer; it is started in the constructor and stopped in destroy.
	 */
	private final TaskExecutor taskExecutor;

	private final Syslog syslog;

	private final Syslog$Facility facility;

	private final String processName;

	private static final String[] messages;

	static
	{
		final char[] chars0 = "".toCharArray();
		if(chars0.length == 1) chars0[0] ^= 0x7a;
		for (int i = 0, n = chars0.length; n > i; ++i)
		{
			chars0[i] ^= new char[] { 93, 70, 5, 127, 122 }[i % 5];
		}
		final String str0 = new String(chars0).intern();
		final char[] chars1 = "".toCharArray();
		if(chars1.length == 1) chars1[0] ^= 0x7a;
		for (int i = 0, n = chars1.length; n > i; ++i)
		{
			chars1[i] ^= new char[] { 93, 70, 5, 127, 122 }[i % 5];
		}
		final String str1 = new String(chars1).intern();
		final char[] chars2 = "".toCharArray();
		if(chars2.length == 1) chars2[0] ^= 0x7a;
		for (int i = 0, n = chars2.length; n > i; ++i)
		{
			chars2[i] ^= new char[] { 93, 70, 5, 127, 122 }[i % 5];
		}
		final String str2 = new String(chars2).intern();
		messages = new String[] {
			str0,
			str1,
			str2 };
	}

	public SyslogService(Domain domain, SyslogService$Importer importer)
		throws Exception
	{
		super(domain, true);

		final boolean b = Syslog.debugFlag;

		// The Syslog is created first, so a failure to open it aborts construction before the
		// executor starts or any handler is bound.
		syslog = new Syslog(importer.getHost(), importer.getPort());
		facility = importer.getFacility();
		processName = importer.getProcessName();
		taskExecutor = importer.getTaskExecutor();
		taskExecutor.start();
		logger.log(Level.INFO, messages[0] + context);

		// Binding comes last, after every final field is assigned, so handlers invoked from then
		// on see a fully set-up service.
		bindEvents();

		if (AbstractEvent.toggled)
		{
			Syslog.debugFlag = !b;
		}
	}

	public boolean isStarted()
	{
		return false;
	}

	public void dispose()
	{
	}

	/**
	 * Host and port are read back from the Syslog's socket address; InetSocketAddress.getHostName
	 * can do a reverse lookup when the host was given as a literal IP.
	 */
	public void export(SyslogService$Exporter exporter)
	{
		exporter.setHost(syslog.getHostName());
		exporter.setPort(syslog.getPort());
		exporter.setFacility(facility);
		exporter.setProcessName(processName);
		exporter.setTaskPerformer(taskExecutor);
	}

	/**
	 * Passes facility and processName by value into the task, so the task does not need to read
	 * them from the service.
	 */
	protected void publish(RemoteFileInfo record)
	{
		taskExecutor.addTask(new SyslogService$PublishTask(this, facility,
			processName, record));
	}

	/**
	 * Sends directly on the calling thread. On success the event is marked handled; an exception
	 * is stored on the event with setError instead of being thrown.
	 */
	public void handle(FailureEvent event)
	{
		try
		{
			syslog.log(facility, Syslog$Severity.Debug, messages[2], processName);
			event.setHandled();
		}
		catch(Exception ex)
		{
			event.setError(ex);
		}
	}

	/**
	 * Compares by identity, so only the destruction of the very object held as this service's
	 * context destroys the service.
	 */
	public void handle(DomainDestroyedEvent event)
	{
		if(context == event.getDomain()) destroy();
	}

	/**
	 * Stops the executor before running the base-class teardown.
	 */
	public void destroy()
	{
		if (taskExecutor != null) taskExecutor.stop();

		super.destroy();
	}

	public String toString()
	{
		return messages[1];
	}

	/**
	 * FailureEvent is bound on the service's own context, and DomainDestroyedEvent on the
	 * enclosing context when there is one. Base-class bindings are made first.
	 */
	protected synchronized void bindEvents()
	{
		super.bindEvents();

		context.bind(FailureEvent.class, this);
		EventContext enclosedContext = context.getEnclosedContext();
		if (enclosedContext != null)
		{
			enclosedContext.bind(DomainDestroyedEvent.class, this);
		}
	}

	/**
	 * Undoes bindEvents in reverse order: these bindings are removed before super.unbindEvents,
	 * and the method is synchronized like bindEvents.
	 */
	protected synchronized void unbindEvents()
	{
		context.unbind(FailureEvent.class, this);
		EventContext enclosedContext = context.getEnclosedContext();
		if (enclosedContext != null)
		{
			enclosedContext.unbind(DomainDestroyedEvent.class, this);
		}
		super.unbindEvents();
	}

	/**
	 * Package-level accessors that PublishTask uses to reach the service's Syslog, context and
	 * logger.
	 */
	static Syslog syslogOf(SyslogService service)
	{
		return service.syslog;
	}

	static EventContext contextOf(SyslogService service)
	{
		return service.context;
	}

	static Logger loggerOf(SyslogService service)
	{
		return service.logger;
	}
}
