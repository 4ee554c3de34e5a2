/*
 * Converts an AccessRulesMsg to and from a stream. store takes the rule array from the message and
 * passes it to XmlObjectAssembler. restore reads one object back, casts it to IPAccessRule[] and
 * wraps it in a new message that carries the caller's context and id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.security.IPAccessRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AccessRulesMsg$Assembler implements ManagerMsgAssembler {

	public int getMessageType() {
		return 91;
	}

	public Class getMessageClass() {
		return AccessRulesMsg.class;
	}

	public void store(ManagerMsg m, OutputStream out) throws IOException {
		AccessRulesMsg msg = (AccessRulesMsg)m;
		IPAccessRule[] rules = msg.getRules();
		
		XmlObjectAssembler.store(rules, out);
	}

	public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
		// The cast fails with ClassCastException if the restored object is not an IPAccessRule
		// array.
		IPAccessRule[] rules = (IPAccessRule[])XmlObjectAssembler.restore(is);
		
		return new AccessRulesMsg(context, id, rules);
	}	
}
