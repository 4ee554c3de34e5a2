package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.task.TaskExecutor;

/**
 * Receives a SyslogService's settings through SyslogService.export, one setter each for host,
 * port, facility, process name and task executor.
 */
public interface SyslogService$Exporter
{
	void setHost(String host);
	void setPort(int port);
	void setFacility(Syslog$Facility facility);
	void setProcessName(String processName);
	void setTaskPerformer(TaskExecutor taskPerformer);
}
