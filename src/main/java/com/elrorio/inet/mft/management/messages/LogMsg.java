/*
 * Message carrying a log string that cannot be reassigned and that the constructor requires to be
 * non-null. Its display name and parameter text come from a static labels array built at class
 * load. accept hands the message to a LogMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class LogMsg extends ManagerMsg {

	private final String log;
	
	/**
	 * Constructor
	 *
 	 * @param clientContext clientContext
 	 * @param id id
 	 * @param log the log
	 */
	public LogMsg(ClientSessionContext clientContext, long id, String log) {
		super(clientContext, id);
		// Rejects a null log here, so getLog and the assembler's store can rely on a non-null
		// value.
		Assert.notNull(log);
		this.log = log;
	}
	
	/**
	 * @return the log
	 */
	public String getLog() {
		return log;
	}
	
	public String getName() {
		// getName uses the second label, while getParametersString puts the first label in front
		// of the numeric id.
		return labels[1];
	}
	
	public String getParametersString() {
		return labels[0] + id;
	}
	
	/**
	 * The cast raises ClassCastException if the handler does not implement LogMsg$Handler.
	 */
	protected void accept(EventHandler handler) {
		((LogMsg$Handler) handler).handle(this);
	}
	
	private static final String[] labels = {
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};
	
	/**
	 * Only a one-character input is changed, by XOR with a fixed constant. Longer or empty inputs
	 * come back as a plain copy of their chars.
	 */
	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0x70;
		}
		return out;
	}
	
	/**
	 * Applies a repeating five-entry XOR mask chosen by i%5 to the array in place, then interns
	 * the resulting string.
	 */
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char) (
				(i%5 == 0) ? (char) 0x16 :
					(i%5 == 1) ? (char) 0x6b :
					(i%5 == 2) ? (char) 0x6d :
					(i%5 == 3) ? (char) 0x6e :
					0x70
			);
		}
		return new String(xorChars).intern();
	}
}
