/*
 * Immutable holder of an IPAccessRule array tied to a session context and an id. Its display text
 * comes from a two-entry string table built once when the class loads. accept routes the message
 * to the handler type for this class, and the assembler reads the rules back through getRules.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class AccessRulesMsg extends ManagerMsg {

	private final IPAccessRule[] rules;
	
	/**
	 * Both entries pass through toCharBuffer and then xorDecode during static initialisation;
	 * entry 0 feeds getName and entry 1 goes before the id in getParametersString.
	 */
	private static final String[] messageStrings = { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };

	public AccessRulesMsg(ClientSessionContext context, long id, IPAccessRule[] rules) {
		super(context, id);
		
		Assert.notNull(rules);
		this.rules = rules;
	}

	/**
	 * Returns the stored array itself, so callers share it with the message rather than getting a
	 * copy.
	 */
	public IPAccessRule[] getRules() {
		return rules;
	}
	
	@Override
	public String getName() {
		return messageStrings[0];
	}

	@Override
	public String getParametersString() {
		return messageStrings[1] + id;
	}
	
	@Override
	protected void accept(EventHandler handler) {
		((AccessRulesMsg$Handler)handler).handle(this);
	}
	
	/**
	 * Changes only a source of exactly one char, XORing that char with the given key; longer or
	 * empty input comes back as its plain char array.
	 */
	private static char[] toCharBuffer(String source) {
        char[] buff = source.toCharArray();
        if(buff.length == 1) {
            buff[0] = (char)(buff[0] ^ 'y');
        }
        return buff;
    }
    
    // Reverses the position-keyed XOR masking of the string table.
    private static String xorDecode(char[] data) {
            
        for(int i = 0, length = data.length; i < length; ++i) {            
            data[i] = (char) (data[i] ^ ((i % 5 == 0) 
            		? ((char) 0x03)
            		: ((i % 5 == 1) 
            				? ((char) 0x12) 
            				: ((i % 5 == 2) 
            						? ((char) 0x71) 
            						: ((i % 5 == 3) ? ((char) 0x01) : ((char) 0x79))))));
        }
        
        String temp = new String(data);
        return temp.intern();
    }   
}
