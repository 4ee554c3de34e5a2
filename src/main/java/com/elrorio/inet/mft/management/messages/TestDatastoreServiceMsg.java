/*
 * An immutable manager message that asks for a datastore service, described by a
 * ServiceDescriptor, to be tested. createOutgoing fires a GetIdRequest for an id and then calls
 * the constructor, which rejects a null descriptor. TestDatastoreServiceMsg$Assembler serialises
 * the descriptor alone. getName and getParametersString read a string table decoded at class load,
 * and accept dispatches to a TestDatastoreServiceMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public class TestDatastoreServiceMsg extends ManagerMsg {

	//////////////////////////////////////////
	//	Instance members
	//////////////////////////////////////////
	
	private final ServiceDescriptor descriptor;

	//////////////////////////////////////////
	//	Static members
	//////////////////////////////////////////
	
	private static final String[] strings = {unmask(toChars("")),
		unmask(toChars(""))};

	//////////////////////////////////////////
	//	Static methods
	//////////////////////////////////////////

	public static TestDatastoreServiceMsg createOutgoing(ClientSessionContext context, ServiceDescriptor descriptor){
		// The id request is fired first; the descriptor is checked only afterwards, inside the
		// constructor.
		return new TestDatastoreServiceMsg(context, new GetIdRequest(context).fire().getId(), descriptor);
	}

	//////////////////////////////////////////
	//	Constructors
	//////////////////////////////////////////
	
	public TestDatastoreServiceMsg(ClientSessionContext context, long id, ServiceDescriptor descriptor){
		super(context, id);
		// A non-null descriptor is required because the assembler writes it unconditionally.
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
		return strings[0];
	}

	@Override
	public String getParametersString(){
		// Concatenation appends the id; for example, id 42 yields the index-1 prefix followed by
		// "42".
		return strings[1] + id;
	}
	
	/**
	 * The cast throws ClassCastException unless the handler is a TestDatastoreServiceMsg$Handler.
	 */
	@Override
	protected void accept(EventHandler handler){
		((TestDatastoreServiceMsg$Handler)handler).handle(this);
	}
	
	//////////////////////////////////////////
	//	String decoding
	//////////////////////////////////////////
	
	// Strings are kept masked; these two steps remove the mask.
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only a one-char input gets this XOR with 0x36, before unmask's index-0 key of 117.
			chars[0] ^= 0x36;
		}
		return chars;
	}
	
	private static String unmask(char[] chars){
		// The key cycles by i % 5; index 3 uses 92, as does index 8.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 117; break;
				case 1: key = 75; break;
				case 2: key = 67; break;
				case 3: key = 92; break;
				default: key = 54; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
