/*
 * Converts a ReportsMsg to and from a stream by passing its Report array to
 * XmlObjectAssembler.store. To restore, it reads one object back and casts it to Report[] before
 * building the message with the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.audit.reporting.Report;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReportsMsg$Assembler implements ManagerMsgAssembler {

	public int getMessageType() {
		return 0x65;
	}

	public Class getMessageClass() {
		return ReportsMsg.class;
	}

	public void store(
		ManagerMsg message, 
		OutputStream outputStream
	) throws IOException {
		// The message is cast without a check, so any other message type raises
		// ClassCastException.
		XmlObjectAssembler.store(((ReportsMsg) message).getReports(), outputStream );
	}

	public ManagerMsg restore(
		ClientSessionContext clientSessionContext, 
		long id, 
		InputStream inputStream
	) throws IOException {
		// A restored object that is not a Report array fails the cast here. A null result reaches
		// the constructor's Assert.notNull.
		Report[] reports = (Report[]) (Report[]) XmlObjectAssembler.restore(inputStream);		
		return new ReportsMsg(clientSessionContext, id, reports);
	}
}
