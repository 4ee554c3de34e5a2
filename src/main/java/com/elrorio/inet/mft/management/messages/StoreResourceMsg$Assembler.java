/*
 * Converts a StoreResourceMsg to and from a byte stream. store writes the domain name as a
 * length-prefixed string and then the resource descriptor through XmlObjectAssembler. restore
 * reads the same two fields in the same order and rebuilds the message with the caller's context
 * and id. The separator passed to LengthPrefixedIO is computed once, at class load, by the two
 * helpers at the bottom.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.util.resources.ResourceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StoreResourceMsg$Assembler implements ManagerMsgAssembler {

	//////////////////////////////////////////
	//	Constants
	//////////////////////////////////////////

	private static final String separator = unmask(toChars(""));

	//////////////////////////////////////////
	//	from ManagerMsgAssembler
	//////////////////////////////////////////
	
	public int getMessageType(){
		// Fixed code for this message kind; the other assemblers in this package return 29, 120,
		// 121 and 122.
		return 60;
	}

	public Class getMessageClass(){
		return StoreResourceMsg.class;
	}

	public void store(ManagerMsg message, OutputStream out) throws IOException {
		StoreResourceMsg msg = (StoreResourceMsg)message;
		LengthPrefixedIO.writeString(msg.getDomainName(), separator, out);
		XmlObjectAssembler.store(msg.getDescriptor(), out);
	}

	/**
	 * Reads must follow the order store writes, or descriptor bytes would reach readString. The id
	 * is not part of this payload; the caller supplies it.
	 */
	public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
		String domainName = LengthPrefixedIO.readString(in, separator);
		ResourceDescriptor descriptor = (ResourceDescriptor) XmlObjectAssembler.restore(in);
		return new StoreResourceMsg(context, id, domainName, descriptor);
	}
	
	//////////////////////////////////////////
	//	String decoding
	//////////////////////////////////////////
	
	// Strings are kept masked; these two steps remove the mask.
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x28;
		}
		return chars;
	}
	
	/**
	 * Each char is XORed with a key chosen by i % 5, so indexes 0 and 5 both use 42. The result is
	 * interned.
	 */
	private static String unmask(char[] chars){
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 42; break;
				case 1: key = 69; break;
				case 2: key = 106; break;
				case 3: key = 127; break;
				default: key = 40; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
