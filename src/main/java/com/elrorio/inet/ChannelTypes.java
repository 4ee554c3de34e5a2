package com.elrorio.inet;

/**
 * <code>ChannelTypes</code> contains the constants that can be used to
 * identify channel types
 *
 */
public interface ChannelTypes {
	/** the session channel type */
	String SESSION =
		"session";
	String SESSION_ARG =
		"";
	/** the forwarded tcpip channel type */
	String FORWARDED_TCPIP =
			"forwarded-tcpip";
	String FORWARDED_ARG =
			"";
}
