package com.elrorio.inet.mft.subsystems.audit.syslog;

/**
 * Syslog severities with their codes (RFC 3164).
 */
public enum Syslog$Severity
{
	Emergency, Alert, Critical, Error, Warning, Notice, Info, Debug;

	public int code()
	{
		return ordinal();
	}
}
