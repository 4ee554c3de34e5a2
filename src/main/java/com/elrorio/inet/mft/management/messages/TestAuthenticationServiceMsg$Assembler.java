/*
 * Encodes a TestAuthenticationServiceMsg as a service descriptor in XML, followed by the login and
 * the password, each as a length-prefixed string. restore reads the three fields back in that
 * order and creates the message with the given context and id. Code 120 and getMessageClass link
 * this assembler to its message type, and the separator is decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestAuthenticationServiceMsg$Assembler implements ManagerMsgAssembler {

	//////////////////////////////////////////
	//	Constants
	//////////////////////////////////////////

	private static final String separator = unmask(toChars(""));

	//////////////////////////////////////////
	//	from ManagerMsgAssembler
	//////////////////////////////////////////
	
	public int getMessageType(){
		// Fixed code for this kind; the sibling assemblers use 60, 29, 121 and 122.
		return 120;
	}

	public Class getMessageClass(){
		return TestAuthenticationServiceMsg.class;
	}

	/**
	 * The descriptor is written first, then the login, then the password. Both strings use the
	 * same separator.
	 */
	public void store(ManagerMsg message, OutputStream out) throws IOException {
		TestAuthenticationServiceMsg msg = (TestAuthenticationServiceMsg)message;
		XmlObjectAssembler.store(msg.getDescriptor(), out);
		LengthPrefixedIO.writeString(msg.getLogin(), separator, out);
		LengthPrefixedIO.writeString(msg.getPassword(), separator, out);
	}

	/**
	 * The descriptor must be restored before the strings, because the strings follow it on the
	 * stream. The cast requires the XML object to be a ServiceDescriptor.
	 */
	public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
		ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
		String login = LengthPrefixedIO.readString(in, separator);
		String password = LengthPrefixedIO.readString(in, separator);
		return new TestAuthenticationServiceMsg(context, id, descriptor, login, password);
	}
	
	//////////////////////////////////////////
	//	String decoding
	//////////////////////////////////////////
	
	// Strings are kept masked; these two steps remove the mask.
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input is XORed with 0x48 here; unmask then applies its index-0 key
			// of 120.
			chars[0] ^= 0x48;
		}
		return chars;
	}
	
	private static String unmask(char[] chars){
		// The key is chosen by i % 5; index 2 uses 13 and index 7 does too. Interning makes equal
		// results share one String.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 120; break;
				case 1: key = 41; break;
				case 2: key = 13; break;
				case 3: key = 11; break;
				default: key = 72; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
