/*
 * Handles QuitMsg, which carries no payload. store writes nothing to the stream and only passes
 * the expected class, the message's runtime class and a key to Assert.areEqual. restore reads
 * nothing and builds a QuitMsg from the context and id alone. Because neither side touches the
 * stream, the two stay in step.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QuitMsg$Assembler implements ManagerMsgAssembler {
	
	private final static String key = 
	xorToString(toXorChars(""));
	
	public int getMessageType() {
		return 0x6;
	}

	public Class getMessageClass() {
		return QuitMsg.class;
	}

	public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
		// message.getClass() is the runtime class, so an instance of a QuitMsg subclass yields a
		// different Class object than QuitMsg.class.
		Assert.areEqual(getMessageClass(), message.getClass(), key);
	}
	
	public ManagerMsg restore( ClientSessionContext clientSessionContext, long id, InputStream inputStream) throws IOException {
		// No bytes are consumed, which matches store writing none.
		return new QuitMsg(clientSessionContext, id);
	}
	

	/**
	 * Changes only a single-character input, XORing it with a constant; any other input is
	 * returned as a copy of its chars.
	 */
	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0x6d;
		}
		return out;
	}
	
	/**
	 * XORs the array in place with a five-step repeating mask indexed by i%5, then returns the
	 * interned string.
	 */
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char)  (
				(i%5 == 0) ? (char) 0x67 :
					(i%5 == 1) ? (char) 0x10 :
					(i%5 == 2) ? (char) 0x53 :
					(i%5 == 3) ? (char) 0x2a :
					0x6d
			);
		}
		return new String(xorChars).intern();
	}
	
}
