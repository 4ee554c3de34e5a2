/*
 * Serializes a ManagerConfigurationMsg by handing its configuration object to
 * XmlObjectAssembler.store. It restores the message by reading one object back with
 * XmlObjectAssembler.restore and casting it to ManagerConfiguration. No string key is involved,
 * unlike the LengthPrefixedIO-based assemblers.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerConfiguration;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ManagerConfigurationMsg$Assembler implements ManagerMsgAssembler {
	
	public int getMessageType() {
		return 8;
	}

	public Class getMessageClass() {
		return ManagerConfigurationMsg.class;
	}

	public void store(
		ManagerMsg message, 
		OutputStream outputStream 
	) throws IOException {
		// An unchecked cast, so passing any other message type raises ClassCastException.
		ManagerConfigurationMsg m = ((ManagerConfigurationMsg) message);
		XmlObjectAssembler.store(m.getConfiguration(), outputStream );
	}

	public ManagerMsg restore(
		ClientSessionContext clientSessionContext,
		long id, 
		InputStream inputStream
	) throws IOException {
		// If the stream holds an object of another type, the cast fails here before any message is
		// built. A null result reaches the constructor's Assert.notNull.
		ManagerConfiguration config = (ManagerConfiguration) XmlObjectAssembler.restore(inputStream);	
		return new ManagerConfigurationMsg(clientSessionContext, id, config);
	}
}
