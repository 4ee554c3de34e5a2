/*
 * Carries an array of Configuration descriptors for one session and id. The array is checked with
 * Assert.notNull at construction and getConfigurations returns that same reference. Its two-entry
 * string table is built when the class loads; entry 1 names the message and entry 0 goes before
 * the id.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DefaultConfigurationsMsg extends ManagerMsg {
	
	private final Configuration[] configurations;

	private static final String[] messageStrings = { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };
	
	public DefaultConfigurationsMsg(ClientSessionContext context, long id, Configuration[] configurations) {
		super(context, id);
		
		Assert.notNull(configurations);
		this.configurations = configurations;
	}

	public Configuration[] getConfigurations() {
		return configurations;
	}

	@Override
	public String getName() {
		return messageStrings[1];
	}

	@Override
	public String getParametersString() {
		return messageStrings[0] + id;
	}

	@Override
	protected void accept(EventHandler handler) {
		((DefaultConfigurationsMsg$Handler)handler).handle(this);
	}
	
	/**
	 * Only a one-char source changes here: that char is XORed with the given key, then xorDecode
	 * XORs it again with its index-0 key, so the two masks combine.
	 */
	private static char[] toCharBuffer(String source) {
        char[] buff = source.toCharArray();
        if(buff.length == 1) {
            buff[0] = (char)(buff[0] ^ '\031');
        }
        return buff;
    }
    
    // Reverses the position-keyed XOR masking of the string table.
    private static String xorDecode(char[] data) {
            
        // i % 5 picks one of five keys, so in a seven-char input positions 5 and 6 reuse the keys
        // of positions 0 and 1; the array is changed in place.
        for(int i = 0, length = data.length; i < length; ++i) {            
            data[i] = (char) (data[i] ^ ((i % 5 == 0) 
            		? ((char) 0x6c)
            		: ((i % 5 == 1) 
            				? ((char) 0x52) 
            				: ((i % 5 == 2) 
            						? ((char) 0x59) 
            						: ((i % 5 == 3) ? ((char) 0x7a) : ((char) 0x19))))));
        }
        
        String temp = new String(data);
        return temp.intern();
    }   
}
