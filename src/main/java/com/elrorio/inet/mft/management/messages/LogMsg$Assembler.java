/*
 * Converts a LogMsg to and from a stream. store writes the message's log text through
 * LengthPrefixedIO.writeString with a static key. restore reads one string back with that same key
 * and wraps it in a new LogMsg built from the caller's context and id. The key is computed once at
 * class load, so both directions use the same value.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LogMsg$Assembler implements ManagerMsgAssembler {
	
	/**
	 * Built during static initialization by feeding toXorChars into xorToString; both helpers are
	 * static, so they can run before any instance exists.
	 */
	private final static String key = 
	xorToString(toXorChars(""));
	
	public int getMessageType() {
		return 0x47;
	}

	public Class getMessageClass() {
		return LogMsg.class;
	}

	/**
	 * The cast is unchecked, so a message of any other class raises ClassCastException before
	 * anything is written.
	 */
	public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
		LengthPrefixedIO.writeString(
			((LogMsg) message).getLog(), 
			key, 
			outputStream
		);
	}
	
	public ManagerMsg restore( ClientSessionContext clientSessionContext, long id, InputStream inputStream) throws IOException {
		String log = LengthPrefixedIO.readString(inputStream, key);
		return new LogMsg(clientSessionContext, id, log);
	}

	/**
	 * toCharArray yields a fresh array, so the later in-place edits never touch the input string.
	 * Only an input of exactly one character has that character XORed with a fixed constant; any
	 * other length passes through unchanged.
	 */
	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0x30;
		}
		return out;
	}
	
	/**
	 * XORs each char in place with a mask that cycles through five constants selected by i%5. It
	 * then interns the result, so equal strings share one instance.
	 */
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char)  (
				(i%5 == 0) ? (char) 0x6f :
					(i%5 == 1) ? (char) 0x5a :
					(i%5 == 2) ? (char) 0x21 :
					(i%5 == 3) ? (char) 0x1e :
					0x30
			);
		}
		return new String(xorChars).intern();
	}
}
