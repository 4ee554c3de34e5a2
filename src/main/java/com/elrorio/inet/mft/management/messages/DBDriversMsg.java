/*
 * Wraps an array of driver strings in a ManagerMsg, built either with a known id or, through
 * createOutgoing, with one fetched for the session. Its string table is read in the reverse order
 * of AccessRulesMsg and AccountsMsg: entry 1 is the name and entry 0 the parameter prefix.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DBDriversMsg extends ManagerMsg {
	
	private final String[] drivers;
	
	private static final String[] messageStrings = { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };
	
	/**
	 * Fires a GetIdRequest on the context before constructing, so each outgoing message takes its
	 * id from that request rather than from the caller.
	 */
	public static DBDriversMsg createOutgoing(ClientSessionContext context, String[] drivers) {
		GetIdRequest getIdRequest = new GetIdRequest(context);
		long id = getIdRequest.fire().getId();
		return new DBDriversMsg(context, id, drivers); 
	}

	public DBDriversMsg(ClientSessionContext context, long id, String[] drivers) {
		super(context, id);
		
		Assert.notNull(drivers);
		this.drivers = drivers;
	}

	public String[] getDrivers() {
		return drivers;
	}

	@Override
	public String getName() {
		return messageStrings[1];
	}

	@Override
	public String getParametersString() {
		return messageStrings[0] + id;
	}
	
	/**
	 * Dispatch depends on the handler implementing DBDriversMsg$Handler; any other EventHandler
	 * fails the cast with ClassCastException.
	 */
	@Override
	protected void accept(EventHandler handler) {
		((DBDriversMsg$Handler)handler).handle(this);
	}
	
	private static char[] toCharBuffer(String source) {
        char[] buff = source.toCharArray();
        if(buff.length == 1) {
            buff[0] = (char)(buff[0] ^ 'A');
        }
        return buff;
    }
    
    // Reverses the position-keyed XOR masking of the string table.
    private static String xorDecode(char[] data) {
            
        for(int i = 0, length = data.length; i < length; ++i) {            
            data[i] = (char) (data[i] ^ ((i % 5 == 0) 
            		? ((char) 0x1b)
            		: ((i % 5 == 1) 
            				? ((char) 0x32) 
            				: ((i % 5 == 2) 
            						? ((char) 0x49) 
            						: ((i % 5 == 3) ? ((char) 0x0b) : ((char) 0x41))))));
        }
        
        String temp = new String(data);
        return temp.intern();
    }   
}
