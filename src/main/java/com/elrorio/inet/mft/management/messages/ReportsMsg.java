/*
 * Message holding a Report array that is required to be non-null and cannot be reassigned. The
 * matching assembler sends it as XML. Name and parameter strings come from a static labels array
 * built at class load, and accept dispatches the message to a ReportsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class ReportsMsg extends ManagerMsg {

	/**
	 * The array is stored exactly as given with no copy. getReports therefore returns the caller's
	 * original array, and changes to its elements show through the message.
	 */
	private final Report[] reports;
	
	/**
	 * Constructor
	 *
 	 * @param clientContext clientContext
 	 * @param id id
 	 * @param reports array of Reports
	 */
	public ReportsMsg(ClientSessionContext clientContext, long id, Report[] reports) {
		super(clientContext, id);
		Assert.notNull(reports);
		this.reports = reports;
	}
	
	/**
	 * @return an array of Reports
	 */
	public Report[] getReports() {
		return reports;
	}

	public String getName() {
		// getName returns labels[1], while getParametersString puts labels[0] in front of the id.
		return labels[1];
	}
	
	public String getParametersString() {
		return labels[0] + id;
	}
	
	/**
	 * Throws ClassCastException for a handler that does not implement ReportsMsg$Handler.
	 */
	protected void accept( EventHandler eventHandler) {
		((ReportsMsg$Handler) eventHandler).handle(this);
	}
	private static final String[] labels = {
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};
	
	/**
	 * Only a single-character input is altered, by XOR with a constant; others return as copied
	 * chars.
	 */
	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0x4e;
		}
		return out;
	}
	
	/**
	 * XORs each char in place with the i%5-th of five constants, then interns the string.
	 */
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char) (
				(i%5 == 0) ? (char) 0x08 :
					(i%5 == 1) ? (char) 0x2f :
					(i%5 == 2) ? (char) 0x18 :
					(i%5 == 3) ? (char) 0x0f :
					0x4e
			);
		}
		return new String(xorChars).intern();
	}
}
