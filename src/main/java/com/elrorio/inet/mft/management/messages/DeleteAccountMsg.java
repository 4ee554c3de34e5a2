/*
 * Requests deletion of a named account within a named domain. Both names are checked with
 * Assert.notNull and kept final, createOutgoing fetches a fresh id for the session before building
 * the message, and the assembler reads the names back through the getters. A four-entry string
 * table decoded when the class loads supplies the display name and the labels around the
 * parameters.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteAccountMsg extends ManagerMsg {
	
	private final String domainName;
	
	private final String accountName;
	
	/**
	 * Entry 0 is the name; entries 1 to 3 come before the id, domain and account in
	 * getParametersString, so adding a field means adding a matching entry.
	 */
	private static final String[] messageStrings = { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };

	public static DeleteAccountMsg createOutgoing(ClientSessionContext context, String domainName, String accountName) {
		GetIdRequest getIdRequest = new GetIdRequest(context);
		long id = getIdRequest.fire().getId();
		return new DeleteAccountMsg(context, id, domainName, accountName);
	}

	public DeleteAccountMsg(ClientSessionContext context, long id, String domainName, String accountName) {
		super(context, id);
		
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(accountName);
		this.accountName = accountName;
	}
	
	public String getDomainName() {
		return domainName;
	}

	public String getAccountName() {
		return accountName;
	}
		
	@Override
	public String getName() {
		return messageStrings[0];
	}

	@Override
	public String getParametersString() {
		// For id 7, domain d and account a, the result is entry 1, "7", entry 2, "d", entry 3,
		// "a", joined with no extra separators.
		return messageStrings[1] + id + messageStrings[2] + domainName + messageStrings[3] + accountName;
	}

	@Override
	protected void accept(EventHandler handler) {
		((DeleteAccountMsg$Handler)handler).handle(this);
	}
	
	private static char[] toCharBuffer(String source) {
        char[] buff = source.toCharArray();
        if(buff.length == 1) {
            buff[0] = (char)(buff[0] ^ '\f');
        }
        return buff;
    }
    
    // Reverses the position-keyed XOR masking of the string table.
    private static String xorDecode(char[] data) {
            
        for(int i = 0, length = data.length; i < length; ++i) {            
            data[i] = (char) (data[i] ^ ((i % 5 == 0) 
            		? ((char) 0x3f)
            		: ((i % 5 == 1) 
            				? ((char) 0x44) 
            				: ((i % 5 == 2) 
            						? ((char) 0x1b) 
            						: ((i % 5 == 3) ? ((char) 0x21) : ((char) 0x0c))))));
        }
        
        String temp = new String(data);
        return temp.intern();
    }   
}
