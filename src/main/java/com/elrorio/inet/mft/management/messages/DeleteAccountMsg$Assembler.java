/*
 * Writes a DeleteAccountMsg as two length-prefixed strings, domain name then account name, and
 * restore reads them back in that same order before rebuilding the message. Both directions pass
 * LengthPrefixedIO the same class-level string, which is decoded once when the class loads.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.LengthPrefixedIO;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DeleteAccountMsg$Assembler implements ManagerMsgAssembler {

	/**
	 * Shared by every write and read below, so store and restore pass LengthPrefixedIO the same
	 * argument for each field.
	 */
	private static final String messageString = xorDecode(toCharBuffer("")); 

	public int getMessageType() {
		return 43;
	}

	public Class getMessageClass() {
		return DeleteAccountMsg.class;
	}

	public void store(ManagerMsg m, OutputStream out) throws IOException {
		DeleteAccountMsg msg = (DeleteAccountMsg)m;
		
		String domainName = msg.getDomainName();
		// Domain goes first because restore takes the first string as the domain; reordering these
		// writes would swap the two names on the receiving side without raising an error.
		LengthPrefixedIO.writeString(domainName, messageString, out);
		String accountName = msg.getAccountName(); 
		LengthPrefixedIO.writeString(accountName, messageString, out);
	}

	public ManagerMsg restore(ClientSessionContext context, long id, InputStream is) throws IOException {
		String domainName = LengthPrefixedIO.readString(is, messageString);
		String accountName = LengthPrefixedIO.readString(is, messageString);
		
		return new DeleteAccountMsg(context, id, domainName, accountName);
	}	
	
	private static char[] toCharBuffer(String source) {
        char[] buff = source.toCharArray();
        if(buff.length == 1) {
            buff[0] = (char)(buff[0] ^ '\037');
        }
        return buff;
    }
    
    // Reverses the position-keyed XOR masking of the string table.
    private static String xorDecode(char[] data) {
            
        for(int i = 0, length = data.length; i < length; ++i) {            
            data[i] = (char) (data[i] ^ ((i % 5 == 0) 
            		? ((char) 0x6b)
            		: ((i % 5 == 1) 
            				? ((char) 0x78) 
            				: ((i % 5 == 2) 
            						? ((char) 0x01) 
            						: ((i % 5 == 3) ? ((char) 0x2e) : ((char) 0x1f))))));
        }
        
        String temp = new String(data);
        return temp.intern();
    }   
}
