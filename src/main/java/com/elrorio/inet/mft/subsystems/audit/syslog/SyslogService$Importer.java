package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.task.TaskExecutor;

/**
 * Supplies the settings a SyslogService reads once in its constructor: server host and port,
 * facility, process name, and the executor it starts.
 */
public interface SyslogService$Importer
{
	String getHost();
	int getPort();
	Syslog$Facility getFacility();
	String getProcessName();
	TaskExecutor getTaskExecutor();
}
