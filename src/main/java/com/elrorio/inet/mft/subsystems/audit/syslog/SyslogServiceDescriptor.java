/*
 * Mutable settings for a syslog service: host, port, facility code and process name. Every setter
 * validates its argument through Assert, and the four-argument constructor goes through those
 * setters, so a stored value has always passed its check. The no-argument constructor supplies an
 * empty host, port 514, the User facility code and a default process name. equals compares host
 * and port through InetTools.sameBinding, and facility code and process name exactly.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.util.connection.InetTools;
import com.elrorio.util.Assert;

public class SyslogServiceDescriptor implements
		ServiceDescriptor
{
	private String host;

	private int port;

	private int facilityCode;

	private String processName;

	private static final String[] descriptorMessages;

	static
	{
		final char[] chars0 = "".toCharArray();
		if(chars0.length == 1) chars0[0] ^= 0x12;
		for (int i = 0, n = chars0.length; n > i; ++i)
		{
			chars0[i] ^= new char[] { 121, 48, 97, 121, 18 }[i % 5];
		}
		final String str0 = new String(chars0).intern();
		final char[] chars1 = "".toCharArray();
		if(chars1.length == 1) chars1[0] ^= 0x12;
		for (int i = 0, n = chars1.length; n > i; ++i)
		{
			chars1[i] ^= new char[] { 121, 48, 97, 121, 18 }[i % 5];
		}
		final String str1 = new String(chars1).intern();
		final char[] chars2 = "".toCharArray();
		if(chars2.length == 1) chars2[0] ^= 0x12;
		for (int i = 0, n = chars2.length; n > i; ++i)
		{
			chars2[i] ^= new char[] { 121, 48, 97, 121, 18 }[i % 5];
		}
		final String str2 = new String(chars2).intern();
		final char[] chars3 = "".toCharArray();
		if(chars3.length == 1) chars3[0] ^= 0x12;
		for (int i = 0, n = chars3.length; n > i; ++i)
		{
			chars3[i] ^= new char[] { 121, 48, 97, 121, 18 }[i % 5];
		}
		final String str3 = new String(chars3).intern();
		descriptorMessages = new String[] {
			str0,
			str1,
			str2,
			str3 };
	}

	public SyslogServiceDescriptor()
	{
		// 514 is the standard syslog UDP port. The empty host passes setHost because that setter
		// rejects only null.
		this("", 514, Syslog$Facility.User.code(), descriptorMessages[2]);
	}

	public SyslogServiceDescriptor(String host, int port,
		int facilityCode, String processName)
	{
		setHost(host);
		setPort(port);
		setFacilityCode(facilityCode);
		setProcessName(processName);
	}

	public String getHost()
	{
		return host;
	}

	public void setHost(String host)
	{
		// Only null is rejected here; the no-argument constructor relies on an empty host being
		// accepted.
		Assert.notNull(host);
		this.host = host;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		Assert.isValidPort(port);
		this.port = port;
	}

	public int getFacilityCode()
	{
		return facilityCode;
	}

	public void setFacilityCode(int facilityCode)
	{
		// Syslog facility codes run from 0 to 23 inclusive. The code is kept as an int, not as a
		// Syslog$Facility.
		Assert.inRangeInclusive(facilityCode, 0L, 23L,
			descriptorMessages[0]);
		this.facilityCode = facilityCode;
	}

	public String getProcessName()
	{
		return processName;
	}

	public void setProcessName(String processName)
	{
		// Allows lengths 0 to 32 inclusive. A null name throws NullPointerException from length()
		// before Assert runs, so the stored processName is never null.
		Assert.inRangeInclusive(processName.length(), 0L, 32L,
			descriptorMessages[1]);
		this.processName = processName;
	}

	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SyslogServiceDescriptor that = (SyslogServiceDescriptor)o;

		// Host and port are compared as one binding through InetTools.sameBinding, not by string
		// equality.
		boolean retVal = InetTools.sameBinding(getHost(), getPort(),
			that.getHost(), that.getPort())
			&& facilityCode == that.facilityCode
			&& processName.equals(that.processName);

		return retVal;
	}

	public int hashCode()
	{
		// Uses the usual multiply-by-31 combination. host and processName need no null checks,
		// because their setters never store null.
		int result = host.hashCode();
		result = 31 * result + port;
		result = 31 * result + facilityCode;
		result = 31 * result + processName.hashCode();
		return result;
	}

	public String toString()
	{
		// Returns a fixed message rather than the field values.
		return descriptorMessages[3];
	}
}
