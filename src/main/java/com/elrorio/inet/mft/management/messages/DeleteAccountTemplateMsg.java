/*
 * Asks for an account template to be removed from a domain, holding both names alongside the
 * session context and id after checking each with Assert.notNull. createOutgoing obtains the id
 * through a GetIdRequest, the assembler serialises the two names through the getters, and accept
 * hands the message to DeleteAccountTemplateMsg$Handler. Its four-entry string table is used back
 * to front compared with DeleteAccountMsg.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class DeleteAccountTemplateMsg extends ManagerMsg {
	
	private final String domainName;
	
	private final String templateName;

	private static final String[] messageStrings = { xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")) };

	public static DeleteAccountTemplateMsg createOutgoing(ClientSessionContext context, String domainName, String templateName) {
		GetIdRequest getIdRequest = new GetIdRequest(context);
		long id = getIdRequest.fire().getId();
		return new DeleteAccountTemplateMsg(context, id, domainName, templateName);
	}

	public DeleteAccountTemplateMsg(ClientSessionContext context, long id, String domainName, String templateName) {
		super(context, id);
		
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(templateName);
		this.templateName = templateName;
	}
	
	public String getDomainName() {
		return domainName;
	}

	public String getTemplateName() {
		return templateName;
	}
	
	@Override
	public String getName() {
		// Entry 3 is the name here, while entries 2, 1 and 0 label the id, domain and template in
		// getParametersString.
		return messageStrings[3];
	}

	@Override
	public String getParametersString() {
		// For id 5, domain d and template t, this yields entry 2, "5", entry 1, "d", entry 0, "t",
		// concatenated in that order.
		return messageStrings[2] + id + messageStrings[1] + domainName + messageStrings[0] + templateName;
	}

	@Override
	protected void accept(EventHandler handler) {
		((DeleteAccountTemplateMsg$Handler)handler).handle(this);
	}
	
	private static char[] toCharBuffer(String source) {
        char[] buff = source.toCharArray();
        if(buff.length == 1) {
            buff[0] = (char)(buff[0] ^ '9');
        }
        return buff;
    }
    
    // Reverses the position-keyed XOR masking of the string table.
    private static String xorDecode(char[] data) {
            
        for(int i = 0, length = data.length; i < length; ++i) {            
            data[i] = (char) (data[i] ^ ((i % 5 == 0) 
            		? ((char) 0x06)
            		: ((i % 5 == 1) 
            				? ((char) 0x15) 
            				: ((i % 5 == 2) 
            						? ((char) 0x6c) 
            						: ((i % 5 == 3) ? ((char) 0x12) : ((char) 0x39))))));
        }
        
        String temp = new String(data);
        return temp.intern();
    }   
}
