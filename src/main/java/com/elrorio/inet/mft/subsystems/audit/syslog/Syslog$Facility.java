package com.elrorio.inet.mft.subsystems.audit.syslog;

/**
 * Syslog facilities with their codes (RFC 3164).
 */
public enum Syslog$Facility
{
	Kern, User, Mail, Daemon, Auth, Syslog, LinePrinter, News, UUCP, Cron,
	AuthPrivate, FTP, NTP, LogAudit, LogAlert, Clock, Local0, Local1, Local2,
	Local3, Local4, Local5, Local6, Local7;

	public int code()
	{
		return ordinal();
	}

	public static Syslog$Facility fromCode(int code)
	{
		return values()[code];
	}
}
