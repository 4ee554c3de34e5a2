/*
 * Payload-free message built in one of two ways. createOutgoing obtains a new id by firing a
 * GetIdRequest on the session context. The public constructor takes an id that the caller already
 * has, as QuitMsg$Assembler.restore does. Its name and parameter strings come from a static labels
 * array.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.event.EventHandler;

public class QuitMsg extends ManagerMsg {
	
	public static QuitMsg createOutgoing(ClientSessionContext context) {
		// The id comes from firing a GetIdRequest on the same context before the message is
		// constructed.
		long id = (new GetIdRequest(context)).fire().getId();		
		return new QuitMsg(context, id);
	}
	
	public QuitMsg(ClientSessionContext clientContext, long id) {
		super(clientContext, id);
	}
	
	public String getName() {
		// The label order is the reverse of LogMsg: the name is labels[0], and labels[1] prefixes
		// the id.
		return labels[0];
	}
	
	public String getParametersString() {
		return labels[1] + id;
	}
	
	/**
	 * Any handler that is not a QuitMsg$Handler causes ClassCastException.
	 */
	protected void accept(EventHandler handler) {
		((QuitMsg$Handler) handler).handle(this);
	}
	
	private static final String[] labels = {
		xorToString(toXorChars("")),
		xorToString(toXorChars(""))
	};
	
	/**
	 * Only a one-character input is XORed, with a fixed constant; other inputs pass through as
	 * copied chars.
	 */
	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0x53;
		}
		return out;
	}
	
	/**
	 * XORs each position in place with the i%5-th of five constants and interns the result.
	 */
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char) (
				(i%5 == 0) ? (char) 0x24 :
					(i%5 == 1) ? (char) 0x7b :
					(i%5 == 2) ? (char) 0x5b :
					(i%5 == 3) ? (char) 0x30 :
					0x53
			);
		}
		return new String(xorChars).intern();
	}
}
