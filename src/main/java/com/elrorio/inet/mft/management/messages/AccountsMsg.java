/*
 * Holds an account array and an untyped quota map for one session message; both are checked with
 * Assert.notNull at construction and handed unchanged to the assembler. Display text comes from a
 * two-entry table decoded when the class loads, and accept dispatches to AccountsMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

import java.util.Map;

public class AccountsMsg extends ManagerMsg {
	
	private final Account[] accounts;
	
	/**
	 * Raw Map, so neither key nor value types are enforced here; whatever the assembler restored
	 * is stored as is.
	 */
	private final Map quotas;
	
	private static final String[] messageStrings = { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };

	public AccountsMsg(ClientSessionContext context, long id, Account[] accounts, Map quotas) {
		super(context, id);
		
		Assert.notNull(accounts);
		this.accounts = accounts;
		Assert.notNull(quotas);
		this.quotas = quotas;
	}
	
	public Account[] getAccounts() {
		return accounts;
	}

	public Map getQuotas() {
		return quotas;
	}
	
	@Override
	public String getName() {
		return messageStrings[0];
	}

	@Override
	public String getParametersString() {
		// The long id is appended in decimal after the second table entry, so id 42 yields that
		// entry followed by "42".
		return messageStrings[1] + id;
	}
	
	@Override
	protected void accept(EventHandler handler) {
		((AccountsMsg$Handler)handler).handle(this);
	}
	
	private static char[] toCharBuffer(String source) {
        char[] buff = source.toCharArray();
        if(buff.length == 1) {
            buff[0] = (char)(buff[0] ^ '>');
        }
        return buff;
    }
    
    // Reverses the position-keyed XOR masking of the string table.
    private static String xorDecode(char[] data) {
            
        for(int i = 0, length = data.length; i < length; ++i) {            
            data[i] = (char) (data[i] ^ ((i % 5 == 0) 
            		? ((char) 0x57)
            		: ((i % 5 == 1) 
            				? ((char) 0x03) 
            				: ((i % 5 == 2) 
            						? ((char) 0x7b) 
            						: ((i % 5 == 3) ? ((char) 0x67) : ((char) 0x3e))))));
        }
        
        String temp = new String(data);
        return temp.intern();
    }   
}
