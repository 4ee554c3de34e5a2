/*
 * Moves a DBDriversMsg's string array through XmlObjectAssembler on store, and on restore casts
 * the single restored object back to String[], giving the new message the supplied context and id.
 * getMessageType pairs the fixed code 19 with the class returned by getMessageClass.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBDriversMsg$Assembler implements ManagerMsgAssembler {

	public int getMessageType() {
		return 19;
	}

	public Class getMessageClass() {
		return DBDriversMsg.class;
	}

	public void store(ManagerMsg m, OutputStream out) throws IOException {
		DBDriversMsg msg = (DBDriversMsg)m;
		String[] drivers = msg.getDrivers();
		
		XmlObjectAssembler.store(drivers, out);
	}

	public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
		String[] drivers = (String[])XmlObjectAssembler.restore(is);
		
		return new DBDriversMsg(context, id, drivers);
	}	
}
