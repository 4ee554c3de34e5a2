/*
 * An immutable manager message that asks for a log service, described by a ServiceDescriptor, to
 * be tested. createOutgoing fires a GetIdRequest for an id and then calls the constructor, which
 * rejects a null descriptor. TestLogServiceMsg$Assembler serialises the descriptor alone and
 * rebuilds instances through that constructor. The name and parameter prefix are decoded at class
 * load, and accept dispatches to a TestLogServiceMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestLogServiceMsg extends ManagerMsg {

	//////////////////////////////////////////
	//	Instance members
	//////////////////////////////////////////
	
	private final ServiceDescriptor descriptor;
	
	//////////////////////////////////////////
	//	Static members
	//////////////////////////////////////////

	private static final String[] strings = {unmask(toChars("")), unmask(toChars(""))};
	
	//////////////////////////////////////////
	//	Static methods
	//////////////////////////////////////////
	
	public static TestLogServiceMsg createOutgoing(ClientSessionContext context, ServiceDescriptor descriptor){
		// The id is fetched by firing a GetIdRequest on the same context before construction.
		return new TestLogServiceMsg(context, new GetIdRequest(context).fire().getId(), descriptor);
	}

	//////////////////////////////////////////
	//	Constructors
	//////////////////////////////////////////
	
	public TestLogServiceMsg(ClientSessionContext context, long id, ServiceDescriptor descriptor){
		super(context, id);
		// A non-null descriptor is required because the assembler writes it without checking.
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}
	
	//////////////////////////////////////////
	//	public methods
	//////////////////////////////////////////
	
	public ServiceDescriptor getDescriptor(){
		return descriptor;
	}
	
	//////////////////////////////////////////
	//	from ManagerMsg
	//////////////////////////////////////////
	
	@Override
	public String getName(){
		return strings[1];
	}

	@Override
	public String getParametersString(){
		// The id is appended by concatenation; id 5 yields the prefix followed by "5".
		return strings[0] + id;
	}
	
	/**
	 * The cast throws ClassCastException unless the handler implements TestLogServiceMsg$Handler.
	 */
	@Override
	protected void accept(EventHandler handler){
		((TestLogServiceMsg$Handler)handler).handle(this);
	}
	
	//////////////////////////////////////////
	//	String decoding
	//////////////////////////////////////////
	
	// Strings are kept masked; these two steps remove the mask.
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input gets this XOR with 0x33, before unmask's index-0 key of 120.
			chars[0] ^= 0x33;
		}
		return chars;
	}
	
	private static String unmask(char[] chars){
		// The key is chosen by i % 5, so index 4 uses 51 and index 9 does too. The result is
		// interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 120; break;
				case 1: key = 119; break;
				case 2: key = 23; break;
				case 3: key = 1; break;
				default: key = 51; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
