/*
 * Serialises an AccountsMsg as two consecutive XmlObjectAssembler objects, the account array
 * followed by the quota map. restore reads them back in that same order before building a new
 * message from them.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.vfs.Account;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public class AccountsMsg$Assembler implements ManagerMsgAssembler {

	public int getMessageType() {
		return 41;
	}

	public Class getMessageClass() {
		return AccountsMsg.class;
	}

	public void store(ManagerMsg m, OutputStream out) throws IOException {
		AccountsMsg msg = (AccountsMsg)m;
		Account[] accounts = msg.getAccounts();
		Map quotas = msg.getQuotas();
		
		XmlObjectAssembler.store(accounts, out);
		XmlObjectAssembler.store(quotas, out);
	}

	public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
		Account[] accounts = (Account[])XmlObjectAssembler.restore(is);
		// Must come after the accounts read; swapping the two reads would hand the array to the
		// Map cast and fail with ClassCastException.
		Map quotas = (Map)XmlObjectAssembler.restore(is);
		
		return new AccountsMsg(context, id, accounts, quotas);
	}	
}
