/*
 * An immutable manager message that asks for a resource descriptor to be stored under a domain
 * name. Outgoing instances come from createOutgoing, which fires a GetIdRequest on the context to
 * get an id. Incoming ones are built by StoreResourceMsg$Assembler with an id taken from the
 * stream. The constructor rejects a null domain name or descriptor, and accept dispatches the
 * message to a StoreResourceMsg$Handler.
 */
package com.elrorio.inet.mft.management.messages;

import com.elrorio.inet.ClientSessionContext;
import com.elrorio.inet.mft.management.common.GetIdRequest;
import com.elrorio.inet.mft.management.common.ManagerMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

public class StoreResourceMsg extends ManagerMsg {

	//////////////////////////////////////////
	//	Instance members
	//////////////////////////////////////////
	
	private final String domainName;
	private final ResourceDescriptor descriptor;
	
	//////////////////////////////////////////
	//	Static members
	//////////////////////////////////////////

	private static final String[] strings = {unmask(toChars("")), unmask(toChars(""))};

	//////////////////////////////////////////
	//	Static methods
	//////////////////////////////////////////
	
	public static StoreResourceMsg createOutgoing(ClientSessionContext context, String domainName, ResourceDescriptor descriptor){
		// The id request is fired before the constructor runs, so a failure there means no message
		// is built.
		return new StoreResourceMsg(context, new GetIdRequest(context).fire().getId(), domainName, descriptor);
	}

	//////////////////////////////////////////
	//	Constructors
	//////////////////////////////////////////
	
	public StoreResourceMsg(ClientSessionContext context, long id, String domainName, ResourceDescriptor descriptor){
		super(context, id);
		// Each argument is checked before it is stored, so the getters never return null.
		Assert.notNull(domainName);
		this.domainName = domainName;
		Assert.notNull(descriptor);
		this.descriptor = descriptor;
	}
	
	//////////////////////////////////////////
	//	public methods
	//////////////////////////////////////////
	
	public String getDomainName(){
		return domainName;
	}
	
	public ResourceDescriptor getDescriptor(){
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
		// String concatenation appends the numeric id to the prefix; id 7 yields the prefix
		// followed by "7".
		return strings[0] + id;
	}
	
	/**
	 * Double dispatch: the cast throws ClassCastException if the handler is not a
	 * StoreResourceMsg$Handler.
	 */
	@Override
	protected void accept(EventHandler handler){
		((StoreResourceMsg$Handler)handler).handle(this);
	}
	
	//////////////////////////////////////////
	//	String decoding
	//////////////////////////////////////////
	
	// Strings are kept masked; these two steps remove the mask.
	private static char[] toChars(String s){
		char[] chars = s.toCharArray();
		// Only a single-char input gets this extra XOR with 0x6e, ahead of unmask's index-0 key of
		// 41. Longer or empty inputs pass through unchanged.
		if (chars.length == 1) {
			chars[0] ^= 0x6e;
		}
		return chars;
	}
	
	private static String unmask(char[] chars){
		// The key cycles through five values by i % 5, so index 6 uses 67. XOR is applied char by
		// char and the result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 41; break;
				case 1: key = 67; break;
				case 2: key = 54; break;
				case 3: key = 122; break;
				default: key = 110; break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
