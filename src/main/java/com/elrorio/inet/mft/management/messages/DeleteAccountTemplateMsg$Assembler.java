/*
 * Encodes a DeleteAccountTemplateMsg as two length-prefixed strings, domain name followed by
 * template name. restore decodes them in the same order into a new message that carries the
 * caller's context and id. Both fields go through LengthPrefixedIO with one class-level string
 * that is decoded once during static initialisation.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountTemplateMsg$Assembler implements ManagerMsgAssembler {

	private static final String messageString = xorDecode(toCharBuffer(""));

	public int getMessageType() {
		return 45;
	}

	public Class getMessageClass() {
		return DeleteAccountTemplateMsg.class;
	}

	public void store(ManagerMsg m, OutputStream out) throws IOException {
		DeleteAccountTemplateMsg msg = (DeleteAccountTemplateMsg)m;
		
		String domainName = msg.getDomainName();
		LengthPrefixedIO.writeString(domainName, messageString, out);
		// Written second to match the second read in restore; the stream carries no field tags, so
		// only position tells the two names apart.
		String templateName = msg.getTemplateName(); 
		LengthPrefixedIO.writeString(templateName, messageString, out);
	}

	public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
		String domainName = LengthPrefixedIO.readString(is, messageString);
		String templateName = LengthPrefixedIO.readString(is, messageString);
		
		return new DeleteAccountTemplateMsg(context, id, domainName, templateName);
	}	
	
	private static char[] toCharBuffer(String source) {
        char[] buff = source.toCharArray();
        if(buff.length == 1) {
            buff[0] = (char)(buff[0] ^ '\030');
        }
        return buff;
    }
    
    // Reverses the position-keyed XOR masking of the string table.
    private static String xorDecode(char[] data) {
            
        // Because i % 5 selects the key, a one-char input meets only the index-0 key, on top of
        // the mask toCharBuffer already applied.
        for(int i = 0, length = data.length; i < length; ++i) {            
            data[i] = (char) (data[i] ^ ((i % 5 == 0) 
            		? ((char) 0x0d)
            		: ((i % 5 == 1) 
            				? ((char) 0x74) 
            				: ((i % 5 == 2) 
            						? ((char) 0x02) 
            						: ((i % 5 == 3) ? ((char) 0x1a) : ((char) 0x18))))));
        }
        
        String temp = new String(data);
        return temp.intern();
    }   
}
