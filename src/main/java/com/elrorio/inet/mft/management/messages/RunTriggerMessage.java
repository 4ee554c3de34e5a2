/*
 * Message naming a domain and a trigger. Both values cannot be reassigned once set by the
 * constructor, and the caller supplies the id; RunTriggerMessage$Assembler.restore passes the id
 * it received. Name and parameter text come from a static labels array built at class load, and
 * accept dispatches the message to a RunTriggerMessage$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class RunTriggerMessage extends ManagerMsg {
	
	private final String domainName;
	private final String triggerName;
	
	/**
	 * Constructor - creates a ManagerMsg
	 * 
	 * @param clientContext ClientSessionContext
	 * @param id the id of this message
	 * @param domainName the domain containing the trigger
	 * @param triggerName the name of the trigger to run
	 */
	public RunTriggerMessage(
		ClientSessionContext clientContext,
		long id, 
		String domainName,
		String triggerName
	) {
		// Unlike the other messages here, the constructor makes no Assert call, so the fields hold
		// whatever values the caller passes.
		super(clientContext, id);
		this.domainName = domainName;
		this.triggerName = triggerName;
	}
	
	public String getDomainName() {
		return this.domainName;
	}
	
	public String getTriggerName() {
		return this.triggerName;
	}
	
	public String getName() {
		// getName returns labels[0], and getParametersString joins labels[1] with the id.
		return labels[0];
	}

	public String getParametersString() {
		return labels[1] + id;
	}

	/**
	 * Raises ClassCastException when the handler is not a RunTriggerMessage$Handler.
	 */
	protected void accept( EventHandler eventHandler) {
		((RunTriggerMessage$Handler) eventHandler).handle(this);
	}
	
	private static final String[] labels = {
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};
	
	/**
	 * Changes only a single-character input, by XOR with a constant; any other input is returned
	 * as copied chars.
	 */
	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0x62;
		}
		return out;
	}
	
	/**
	 * XORs the array in place with five constants repeating by i%5 and returns the interned
	 * string.
	 */
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char) (
				(i%5 == 0) ? (char) 0x2b :
					(i%5 == 1) ? (char) 0x6a :
					(i%5 == 2) ? (char) 0x43 :
					(i%5 == 3) ? (char) 0x07 :
					0x62
			);
		}
		return new String(xorChars).intern();
	}
}
