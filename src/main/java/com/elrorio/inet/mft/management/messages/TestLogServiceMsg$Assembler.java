/*
 * Writes and reads a TestLogServiceMsg, whose only payload is a ServiceDescriptor encoded as XML
 * by XmlObjectAssembler. restore wraps the decoded descriptor in a new message with the caller's
 * context and id. Code 122 marks the kind.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestLogServiceMsg$Assembler implements ManagerMsgAssembler {

	//////////////////////////////////////////
	//	from ManagerMsgAssembler
	//////////////////////////////////////////
	
	public int getMessageType(){
		// Fixed code; the sibling assemblers use 60, 29, 120 and 121.
		return 122;
	}

	public Class getMessageClass(){
		return TestLogServiceMsg.class;
	}

	public void store(ManagerMsg message, OutputStream out) throws IOException {
		TestLogServiceMsg msg = (TestLogServiceMsg)message;
		XmlObjectAssembler.store(msg.getDescriptor(), out);
	}

	public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
		// The cast throws ClassCastException if the XML holds anything other than a
		// ServiceDescriptor.
		ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
		return new TestLogServiceMsg(context, id, descriptor);
	}

}
