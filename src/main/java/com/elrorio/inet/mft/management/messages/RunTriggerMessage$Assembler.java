/*
 * Serializes a RunTriggerMessage as two length-prefixed strings, domain name first and trigger
 * name second. Both strings are written with one static key computed at class load. restore reads
 * them back in that same order with the same key and builds the message from the caller's context
 * and id. The write order and the read order must match, or the two fields come back swapped.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RunTriggerMessage$Assembler implements ManagerMsgAssembler  {
	
	private final static String key = 
	xorToString(toXorChars(""));

	public int getMessageType() {
		return 0x1f4;
	}

	public Class getMessageClass() {
		return RunTriggerMessage.class;
	}

	public void store(
		ManagerMsg message, 
		OutputStream outputStream
	) throws IOException {
		RunTriggerMessage m = (RunTriggerMessage) message;
		// Written first because restore reads the domain name first. Reversing only one side would
		// exchange the two values.
		LengthPrefixedIO.writeString(m.getDomainName(), key, outputStream);
		LengthPrefixedIO.writeString(m.getTriggerName(), key, outputStream);
	}
	
	public ManagerMsg restore(
		ClientSessionContext clientSessionContext,
		long id,
		InputStream inputStream
	) throws IOException {
		// Both reads share the key used by store; a different key on either side would not pair
		// with what was written.
		String domainName = LengthPrefixedIO.readString(inputStream, key);
		String triggerName = LengthPrefixedIO.readString(inputStream, key);
		return new RunTriggerMessage(clientSessionContext, id, domainName, triggerName);
	}
	
	/**
	 * A one-character input is XORed with a constant; every other length is returned as an
	 * unchanged copy.
	 */
	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0x53;
		}
		return out;
	}
	
	/**
	 * Cycles through five XOR constants by i%5, modifying the array in place, and returns the
	 * interned result.
	 */
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char) (
				(i%5 == 0) ? (char) 0x12 :
					(i%5 == 1) ? (char) 0x6d :
					(i%5 == 2) ? (char) 0x47 :
					(i%5 == 3) ? (char) 0x3e :
					0x53
			);
		}
		return new String(xorChars).intern();
	}
}
