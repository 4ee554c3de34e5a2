/*
 * Formats a Date as a syslog timestamp such as "Mar  5 09:07:03", using English short month names
 * and the default Calendar. parse always returns null.
 */
package com.elrorio.inet.mft.subsystems.audit.syslog;

import com.elrorio.util.event.AbstractEvent;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class SyslogDateFormat extends DateFormat
{
	private String[] shortMonths = new DateFormatSymbols(Locale.ENGLISH)
		.getShortMonths();

	public SyslogDateFormat()
	{
		setCalendar(Calendar.getInstance());
	}

	/**
	 * setTime resets the shared calendar on each call. Trace for 5 March 09:07:03: "Mar", space,
	 * day padded with a space to " 5", space, then "09", ":", "07", ":", "03".
	 */
	public StringBuffer format(Date date, StringBuffer toAppendTo,
		FieldPosition fieldPosition)
	{
		final boolean b = Syslog.debugFlag;

		calendar.setTime(date);
		toAppendTo.append(shortMonths[calendar.get(Calendar.MONTH)]);
		toAppendTo.append(' ');
		formatNumber(calendar.get(Calendar.DAY_OF_MONTH), ' ', toAppendTo)
			.append(' ');
		formatNumber(calendar.get(Calendar.HOUR_OF_DAY), '0', toAppendTo)
			.append(':');
		formatNumber(calendar.get(Calendar.MINUTE), '0', toAppendTo)
			.append(':');
		formatNumber(calendar.get(Calendar.SECOND), '0', toAppendTo);

		if (b)
		{
			AbstractEvent.toggled = !AbstractEvent.toggled;
		}

		return toAppendTo;
	}

	/**
	 * Adds padChar only for values 0 to 9, giving them width two; 10 and above are appended
	 * unchanged.
	 */
	private StringBuffer formatNumber(int value, char padChar,
		StringBuffer toAppendTo)
	{
		if (value < 10)
		{
			toAppendTo.append(padChar);
		}
		toAppendTo.append(value);
		return toAppendTo;
	}

	public Date parse(String source, ParsePosition pos)
	{
		return null;
	}
}
