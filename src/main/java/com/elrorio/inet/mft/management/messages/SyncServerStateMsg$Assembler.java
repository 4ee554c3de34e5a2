/*
 * Serialises a SyncServerStateMsg as three consecutive fields: the manager configuration as XML, a
 * length-prefixed substitution string, and a boolean force-start flag. restore reads them back in
 * the same order and builds the message with the caller's context and id. The message kind is
 * identified by code 29, and the separator is decoded once at class load.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.BooleanValue;
import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SyncServerStateMsg$Assembler implements ManagerMsgAssembler {

	//////////////////////////////////////////
	//	Static members
	//////////////////////////////////////////
	
	private static final String separator = unmask(toChars(""));

	//////////////////////////////////////////
	//	from ManagerMsgAssembler
	//////////////////////////////////////////
	
	public int getMessageType() {
		// Fixed code for this kind; the sibling assemblers return 60, 120, 121 and 122.
		return 29;
	}

	public Class getMessageClass(){
		return SyncServerStateMsg.class;
	}

	/**
	 * The write order is fixed: configuration, then substitution, then flag. restore depends on
	 * this exact sequence.
	 */
	public void store(ManagerMsg message, OutputStream out) throws IOException {
		SyncServerStateMsg msg = (SyncServerStateMsg)message;
		XmlObjectAssembler.store(msg.getManagerConfiguration(), out);
		LengthPrefixedIO.writeString(msg.getSubstitution(), separator, out);
		BooleanValue.writeFlag(msg.isForceStart(), out);
	}

	/**
	 * Each read consumes exactly its own field, so the flag read last is the byte that follows the
	 * substitution string. A reordering here would misparse the stream.
	 */
	public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
		ManagerConfiguration managerConfiguration = (ManagerConfiguration) XmlObjectAssembler.restore(in);
		String substitution = LengthPrefixedIO.readString(in, separator);
		boolean forceStart = BooleanValue.readFlag(in);
		return new SyncServerStateMsg(context, id, managerConfiguration, substitution, forceStart);
	}
	
	//////////////////////////////////////////
	//	String decoding
	//////////////////////////////////////////
	
	// Strings are kept masked; these two steps remove the mask.
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input is XORed here with 0x3c; longer inputs are passed to unmask
			// untouched.
			chars[0] ^= 0x3c;
		}
		return chars;
	}
	
	private static String unmask(char[] chars){
		// The key is chosen by i % 5; for example, index 3 uses 49 and index 4 uses 60.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 65; break;
				case 1: key = 9; break;
				case 2: key = 2; break;
				case 3: key = 49; break;
				default: key = 60; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
