/*
 * Wraps a SetSyslogServiceTask2, built from the event context, host and service descriptor, in a
 * ManagementLongTask whose title is the StringResource looked up for TITLE in the same context.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.SetSyslogServiceTask2;
import com.elrorio.inet.mft.management.client.gui.ManagementLongTask;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;

public final class SetSyslogServiceTask extends
		ManagementLongTask
{
	private static final String TITLE;

	static
	{
		final char[] chars = "".toCharArray();
		if(chars.length == 1) chars[0] ^= 4;
		for (int i = 0, n = chars.length; n > i; ++i)
		{
			chars[i] ^= new char[] { 86, 106, 85, 14, 4 }[i % 5];
		}
		TITLE = new String(chars).intern();
	}

	public SetSyslogServiceTask(EventContext context, String host,
		ServiceDescriptor descriptor)
	{
		super(context, new StringResource(context, TITLE).toString(),
			new SetSyslogServiceTask2(context, host, descriptor));
	}

	/**
	 * Calls start and then assertSuccess (declared to throw Throwable), so the caller learns the
	 * outcome of the wrapped work from this call rather than by inspecting the task afterwards.
	 */
	public void perform() throws Throwable
	{
		start();
		assertSuccess();
	}
}
