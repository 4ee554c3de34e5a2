package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assembler for ReplaceServiceMessage messages. 
 * 
 * @see ReplaceServiceMessage
 */
public class ReplaceServiceMessage$Assembler implements ManagerMsgAssembler {
	
	private final static String key = 
	xorToString(toXorChars(""));

	/**
	 * @see com.elrorio.inet.mft.management.common.ManagerMsgAssembler#getMessageType()
	 */
	public int getMessageType() {
		return 0xc9;
	}

	/**
	 * @see com.elrorio.inet.mft.management.common.ManagerMsgAssembler#getMessageClass()
	 */
	public Class getMessageClass() {
		return ReplaceServiceMessage.class;
	}

	/**
	 * Stores the domain name, then the old and new service descriptors
	 * in xml format.
	 * @param message ReplaceServiceMessage message.
	 * @param outputStream session's output stream.
	 * @see com.elrorio.inet.mft.management.common.ManagerMsgAssembler#store(ManagerMsg, OutputStream)
	 */
	public void store(ManagerMsg message, OutputStream outputStream) throws IOException {
		ReplaceServiceMessage m = (ReplaceServiceMessage) message;
		LengthPrefixedIO.writeString(m.getDomainName(), key, outputStream);
		XmlObjectAssembler.store(m.getOldDescriptor(), outputStream);
		XmlObjectAssembler.store(m.getNewDescriptor(), outputStream);
	}
	
	/**
	 * Restores ReplaceServiceMessage from session's context, message id and stream content.
	 * @param clientSessionContext clientSessionContext.
	 * @param id message id
	 * @param inputStream  session's input stream.
	 * @see com.elrorio.inet.mft.management.common.ManagerMsgAssembler#restore(ClientSessionContext, long, InputStream)
	 */
	public ManagerMsg restore(ClientSessionContext clientSessionContext, long id, InputStream inputStream) throws IOException {
		String domainName = LengthPrefixedIO.readString(inputStream, key);
		ServiceDescriptor oldDescriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
		ServiceDescriptor newDescriptor = (ServiceDescriptor) XmlObjectAssembler.restore(inputStream);
		return new ReplaceServiceMessage(clientSessionContext, id, domainName, oldDescriptor, newDescriptor);
	}

	private static char [] toXorChars( String in ) {
		char [] out = in.toCharArray();
		if( out.length == 1 ) {
			out[0] ^= (char) 0xe;
		}
		return out;
	}
	
	private static String xorToString( char [] xorChars ) {
		for( int i = 0, len = xorChars.length; len > i ; i++ ) {
			xorChars[i] ^= (char) (
				(i%5 == 0) ? (char) 0x55 :
					(i%5 == 1) ? (char) 0x48 :
					(i%5 == 2) ? (char) 0x3b :
					(i%5 == 3) ? (char) 0x29 :
					0xe
			);
		}
		return new String(xorChars).intern();
	}
}
