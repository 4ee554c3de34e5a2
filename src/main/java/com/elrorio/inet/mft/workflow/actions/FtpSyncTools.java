/*
 * Static helpers that map configuration option strings onto numeric settings of a TransferLogger
 * or a TransferSpec. Each setter compares the given name with the decoded constants and leaves the
 * target unchanged when no constant matches. setDebugStream turns on debug output only when a
 * stream is supplied.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.TransferLogger;
import com.elrorio.TransferSpec;

import java.io.PrintStream;

public class FtpSyncTools {

	/**
	 * Decoded once during class initialisation, in declaration order, so all constants are ready
	 * before any static method runs.
	 */
	public static final String AUTO = xorDecode(toCharArray(""));

	public static final String SYNC_TIMESTAMP = xorDecode(toCharArray(""));

	public static final String SYNC_FILESIZE = xorDecode(toCharArray(""));

	public static final String SYNC_CHECKSUM = xorDecode(toCharArray(""));

	public static final String ASCII = xorDecode(toCharArray(""));

	public static final String BINARY = xorDecode(toCharArray(""));

	public static final String FTP_REGULAR = xorDecode(toCharArray(""));

	public static final String FTP_IMPLICIT = xorDecode(toCharArray(""));

	public static final String FTP_SSL = xorDecode(toCharArray(""));

	public static final String SFTP_SSH = xorDecode(toCharArray(""));

	/**
	 * Calling equals on the constant means a null name simply matches nothing rather than
	 * throwing.
	 */
	public static void setSynchronizationMode(final TransferLogger transferLogger, final String name) {
		if (SYNC_FILESIZE.equals(name)) {
			transferLogger.setOutputMode(1);
		}
		else if (SYNC_TIMESTAMP.equals(name)) {
			transferLogger.setOutputMode(0);
		}
		else if (SYNC_CHECKSUM.equals(name)) {
			transferLogger.setOutputMode(2);
		}
	}

	/**
	 * A name matching none of the three constants leaves the logger's current level as it is.
	 */
	public static void setTransferMode(final TransferLogger transferLogger, final String name) {
		if (ASCII.equals(name)) {
			transferLogger.setLogLevel(1);
		}
		else if (AUTO.equals(name)) {
			transferLogger.setLogLevel(0);
		}
		else if (BINARY.equals(name)) {
			transferLogger.setLogLevel(2);
		}
	}

	/**
	 * Unrecognised names leave the spec's mode as it was before the call.
	 */
	public static void setConnectionType(final TransferSpec spec, final String name) {
		if (FTP_REGULAR.equals(name)) {
			spec.setMode(0);
		}
		else if (SFTP_SSH.equals(name)) {
			spec.setMode(3);
		}
		else if (FTP_SSL.equals(name)) {
			spec.setMode(2);
		}
		else if (FTP_IMPLICIT.equals(name)) {
			spec.setMode(1);
		}
	}

	/**
	 * A null stream does not switch debugging off; it leaves both the flag and the output as they
	 * were.
	 */
	public static void setDebugStream(final TransferLogger transferLogger, final PrintStream debugStream) {
		if (debugStream != null) {
			transferLogger.setDebugEnabled(true);
			transferLogger.setOutput(debugStream);
		}
	}
	
    /**
     * Constructor for FtpSyncTools.
     */
    private FtpSyncTools() {
    }

    /**
     * A single character is XORed with 0x47 here and with 0x05 at index 0 in xorDecode, a net XOR
     * of 0x42.
     */
    private static char[] toCharArray(String value) {
		char[] chars = value.toCharArray();
		return chars.length == 1 ? new char[] { (char)(chars[0] ^ 0x47) } : chars; 
	}
    
    // Removes the XOR mask from an embedded string.
    private static String xorDecode(char[] chars) {
		// Cycles through five keys by index modulo 5, so index 9 uses 0x47; the input array is
		// overwritten.
		for (int i = 0, l = chars.length; i < l; i++) {
			switch (i % 5) {
				case 0:
					chars[i] = (char)(chars[i] ^ 0x05);
					break;
				case 1:
					chars[i] = (char)(chars[i] ^ 0x3b);
					break;
				case 2:
					chars[i] = (char)(chars[i] ^ 0x4d);
					break;
				case 3:
					chars[i] = (char)(chars[i] ^ 0x03);
					break;
				default:
					chars[i] = (char)(chars[i] ^ 0x47);
			}
		}
		// Interning gives every equal decoded constant the same String instance.
		return new String(chars).intern();
	}
}
