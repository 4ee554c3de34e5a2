/*
 * Serialises a DefaultConfigurationsMsg by writing its Configuration array as one
 * XmlObjectAssembler object. restore reads one object and casts it to Configuration[], so a stream
 * holding another type fails with ClassCastException before any message is built.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DefaultConfigurationsMsg$Assembler implements ManagerMsgAssembler {

	public int getMessageType() {
		return 22;
	}

	public Class getMessageClass() {
		return DefaultConfigurationsMsg.class;
	}

	public void store(ManagerMsg m, OutputStream out) throws IOException {
		DefaultConfigurationsMsg msg = (DefaultConfigurationsMsg)m;
		Configuration[] configurations = msg.getConfigurations();
		
		XmlObjectAssembler.store(configurations, out);
	}

	/**
	 * Only the configurations come from the stream; the context and id are passed in by the
	 * caller.
	 */
	public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
		Configuration[] configurations = (Configuration[])XmlObjectAssembler.restore(is);
		
		return new DefaultConfigurationsMsg(context, id, configurations);
	}	
}
