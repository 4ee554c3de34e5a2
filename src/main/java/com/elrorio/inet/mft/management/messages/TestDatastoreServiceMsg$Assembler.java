/*
 * Serialises a TestDatastoreServiceMsg as a single ServiceDescriptor written through
 * XmlObjectAssembler, and restores it by reading that descriptor and building the message with the
 * caller's context and id. It needs no string separator, because the payload contains no
 * length-prefixed fields. Code 121 identifies the message kind.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TestDatastoreServiceMsg$Assembler implements ManagerMsgAssembler {

	//////////////////////////////////////////
	//	from ManagerMsgAssembler
	//////////////////////////////////////////
	
	public int getMessageType(){
		// Fixed code for this kind; the sibling assemblers return 60, 29, 120 and 122.
		return 121;
	}

	public Class getMessageClass(){
		return TestDatastoreServiceMsg.class;
	}

	public void store(ManagerMsg message, OutputStream out) throws IOException {
		TestDatastoreServiceMsg msg = (TestDatastoreServiceMsg)message;
		XmlObjectAssembler.store(msg.getDescriptor(), out);
	}

	public ManagerMsg restore(ClientSessionContext context, long id, InputStream in) throws IOException {
		// The cast requires the restored XML object to be a ServiceDescriptor; any other type
		// throws ClassCastException.
		ServiceDescriptor descriptor = (ServiceDescriptor) XmlObjectAssembler.restore(in);
		return new TestDatastoreServiceMsg(context, id, descriptor);
	}

}
