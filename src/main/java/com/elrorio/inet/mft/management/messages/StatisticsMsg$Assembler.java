/*
 * Serializes StatisticsMsg as message type 81 by writing its Statistics object through
 * XmlObjectAssembler. restore reads the object back the same way and wraps it with the given
 * context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.common.Statistics;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatisticsMsg$Assembler implements ManagerMsgAssembler {

	public int getMessageType() {
		return 81;
	}

	public Class getMessageClass() {
		return StatisticsMsg.class;
	}

	public void store(ManagerMsg msg, OutputStream out) throws IOException {
		// The cast assumes the caller matched this assembler to a StatisticsMsg; any other message
		// type throws ClassCastException.
		Statistics statistics = ((StatisticsMsg)msg).getStatistics();
		XmlObjectAssembler.store(statistics, out);
	}

	public ManagerMsg restore(ClientSessionContext sessionCtx, long id, InputStream in) throws IOException {
		// If the stream holds an object that is not a Statistics, the cast throws
		// ClassCastException.
		Statistics statistics = (Statistics) XmlObjectAssembler.restore(in);
		return new StatisticsMsg(sessionCtx, id, statistics);
	}
}
